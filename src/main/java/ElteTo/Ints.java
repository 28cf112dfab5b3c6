/*
 * Bit helper that extracts the upper 16 bits of an int.
 */
package ElteTo;

public class Ints {
    /**
     * Example: highWord(0x12345678) is 0x1234; the mask clears the sign bits the shift copies in,
     * so highWord(-1) is 0xFFFF rather than -1.
     */
    public static int highWord(int val) {
        return (val >> 16) & 0xffff;
    }
}
