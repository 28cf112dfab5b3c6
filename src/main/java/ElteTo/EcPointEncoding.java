package ElteTo;

/**
 * An EC point encoding: the coordinates x and y at the field size of the curve.
 */
class EcPointEncoding {

	public byte[] x;
	public byte[] y;
	private int fieldSize;

	/** Takes the curve by JCA name or SSH identifier. */
	public void setCurve(String curve) {
		// The field size is rounded up to whole bytes: (256+7)/8 = 32 and (521+7)/8 = 66. An
		// unknown curve throws in keySize.
		fieldSize = (EcCurves.keySize(EcCurves.idOf(curve)) + 7) / 8;
	}

	/** The field size in bytes. */
	public int getFieldSize() {
		return fieldSize;
	}

	/** The unsigned big-endian value at exactly len bytes: sign bytes dropped, zeros put in front. */
	public static byte[] toFixedLength(byte[] value, int len) {
		byte[] r = new byte[len];
		int n = Math.min(value.length, len);
		// The last n bytes are copied. A 33-byte value with a leading zero fits 32 by dropping
		// that byte, and a 31-byte value gets one zero in front.
		System.arraycopy(value, value.length - n, r, len - n, n);
		return r;
	}

	/** The SEC 1 encoding: 04 X Y, or 02/03 X when compressed. */
	public byte[] encode(boolean compressed) {
		byte[] r = new byte[1 + x.length + (compressed ? 0 : y.length)];
		// & binds tighter than |, so the prefix is 2 for an even y and 3 for an odd y.
		r[0] = (byte) (compressed ? 2 | y[y.length - 1] & 1 : 4);
		System.arraycopy(x, 0, r, 1, x.length);
		if (!compressed) {
			System.arraycopy(y, 0, r, 1 + x.length, y.length);
		}
		return r;
	}
}
