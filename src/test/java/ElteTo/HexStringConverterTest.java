/*
 * Checks that the VARBINARY handler for size 12 renders bytes as 0x-prefixed upper-case hex,
 * passes null through and rejects non-byte input, while size 4 gets the shared default handler.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;
import org.junit.jupiter.api.Test;

class HexStringConverterTest {

	@Test
	void binaryColumnsBecomeHexText() throws Exception {
		ValueConverter hex = HandlerFactory.forCode(Types.VARBINARY, 12, new BinaryFormatter());
		assertEquals("0x0AFF", hex.convert(new byte[] {0x0A, (byte) 0xFF}, null));
		assertNull(hex.convert(null, null));
		SqlException e = assertThrows(SqlException.class, () -> hex.convert(42, null));
		assertTrue(e.getMessage().startsWith("Could not cast"));
		assertSame(HandlerFactory.defaultHandler, HandlerFactory.forCode(Types.VARBINARY, 4, new BinaryFormatter()));
	}
}
