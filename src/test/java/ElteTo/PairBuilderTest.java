/*
 * Checks how PairBuilder escapes names and quotes values when joining pairs with semicolons.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PairBuilderTest {

	@Test
	void quotesEachKindOfValue() {
		PairBuilder b = new PairBuilder();
		b.add("a=b", "x y");
		b.add("plain", "v");
		b.add("empty", "");
		b.add("dq", "say \"hi\"");
		b.add("both", "it's \"x\"");
		b.add(null, "skipped");
		b.add("none", null);
		// An = in a name is doubled. A value with a space is double-quoted, and an empty value
		// becomes ''. A value holding " is single-quoted, and one holding both kinds of quote is
		// double-quoted with inner " doubled. A null name drops the pair, and a null value is left
		// empty.
		assertEquals("a==b=\"x y\";plain=v;empty='';dq='say \"hi\"';both=\"it's \"\"x\"\"\";none=", b.build());
	}
}
