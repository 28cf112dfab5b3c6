package ElteTo;

/**
 * How a value is laid out in a fixed-width field: width and alignment (1 left, 3 left escaped,
 * 4 zero-filled).
 */
class FieldFormat {

	private final int width;
	private final int alignment;

	FieldFormat(int width, int alignment) {
		this.width = width;
		// Alignment values other than 1, 3 and 4 are stored without a check.
		this.alignment = alignment;
	}

	public int getWidth() {
		return width;
	}

	public int getAlignment() {
		return alignment;
	}
}
