/*
 * Checks PathUtils.joinPath separator handling and the 16-bit split in Ints.highWord.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import org.junit.jupiter.api.Test;

class PathUtilsTest {

	@Test
	void joinsPaths() {
		String s = File.separator;
		// Backslashes become File.separator, a trailing slash is not doubled, an absolute second
		// part replaces the first, and an empty or null side yields the other.
		assertEquals("a" + s + "b" + s + "c", PathUtils.joinPath("a\\b", "c"));
		assertEquals("a" + s + "c", PathUtils.joinPath("a/", "c"));
		assertEquals("/abs", PathUtils.joinPath("a", "/abs"));
		assertEquals("c", PathUtils.joinPath("", "c"));
		assertEquals("a", PathUtils.joinPath("a", null));
		// highWord keeps the top 16 bits: 0x80001234 gives 0x8000.
		assertEquals(0x8000, Ints.highWord(0x80001234));
	}
}
