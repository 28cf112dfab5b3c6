/*
 * Defines token kinds as nested subclasses. Identifier and Keyword share the Symbol base, and Span
 * carries start and end positions, -1 when unset, plus a marker.
 */
package ElteTo;

public abstract class Token {
	public static class Literal extends Token {
	}

	public static class Operator extends Token {
	}

	public static class Identifier extends Symbol {
	}

	public static class Keyword extends Symbol {
	}

	public static class Symbol extends Token {
	}

	public static class Span extends Token {
		public int start = -1;
		public int end = -1;
		public SourceMarker marker = null;
	}
}
