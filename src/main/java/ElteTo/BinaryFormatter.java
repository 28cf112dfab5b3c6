package ElteTo;

import java.util.HexFormat;

/**
 * Writes binary values as upper-case hex digits.
 */
class BinaryFormatter {

	public String format(Object value) {
		// The value must be a byte array; bytes 0x01 and 0xAB give "01AB".
		return HexFormat.of().withUpperCase().formatHex((byte[]) value);
	}
}
