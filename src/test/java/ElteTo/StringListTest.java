/*
 * Checks that StringList keeps text and ints, answers reads past its end with empty strings, and
 * that truncate sets its size.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringListTest {

	@Test
	void addsGetsAndGrowsWithNulls() {
		StringList list = new StringList();
		list.addItem("a");
		list.addInt(42);
		list.addPrefix("xyz", 9);
		assertEquals("42", list.getItem(1));
		assertEquals(42, list.getInt(1));
		assertEquals("", list.getItem(7));
		list.truncate(5);
		assertEquals(5, list.size());
		assertEquals("", list.getItem(4));
		assertEquals("[a,42,xyz,,]", list.toString());
	}
}
