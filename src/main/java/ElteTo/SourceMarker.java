package ElteTo;

/**
 * A place in the source text: line and column.
 */
public class SourceMarker {

	public final int line;
	public final int column;

	/**
	 * Both values are stored as given. Nothing here checks their range.
	 */
	public SourceMarker(int line, int column) {
		this.line = line;
		this.column = column;
	}
}
