package ElteTo;

/**
 * The binary value of a column.
 */
class BinaryColumn {

	private byte[] value;

	public byte[] getBytes() {
		return value;
	}

	public void setBytes(byte[] value) {
		// The caller's array is kept as is, so later changes to it show here.
		this.value = value;
	}
}
