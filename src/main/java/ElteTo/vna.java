package ElteTo;

/**
 * An EC point encoding: the coordinates b and c at the field size of the curve.
 */
class vna {

	public byte[] b;
	public byte[] c;
	private int fieldSize;

	/** Takes the curve by JCA name or SSH identifier. */
	public void a(String curve) {
		fieldSize = (EcCurves.keySize(EcCurves.idOf(curve)) + 7) / 8;
	}

	/** The field size in bytes. */
	public int g() {
		return fieldSize;
	}

	/** The unsigned big-endian value at exactly len bytes: sign bytes dropped, zeros put in front. */
	public static byte[] a(byte[] value, int len) {
		byte[] r = new byte[len];
		int n = Math.min(value.length, len);
		System.arraycopy(value, value.length - n, r, len - n, n);
		return r;
	}

	/** The SEC 1 encoding: 04 X Y, or 02/03 X when compressed. */
	public byte[] a(boolean compressed) {
		byte[] r = new byte[1 + b.length + (compressed ? 0 : c.length)];
		r[0] = (byte) (compressed ? 2 | c[c.length - 1] & 1 : 4);
		System.arraycopy(b, 0, r, 1, b.length);
		if (!compressed) {
			System.arraycopy(c, 0, r, 1 + b.length, c.length);
		}
		return r;
	}
}
