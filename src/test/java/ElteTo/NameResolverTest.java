/*
 * Covers FallbackStringMap, which merges a primary flat name/value list with secondary overrides
 * that win, and looks names up ignoring case. Its without method rebuilds a map from a table of
 * overrides, keeping only those that differ. ServerName holds a name and pairs, and compares names
 * ignoring case.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

class NameResolverTest {

	@Test
	void secondaryPairsWinOverPrimary() {
		// Flat lists alternate name and value. b's value 2 is replaced by 3 in place, so the order
		// a, b stays.
		FallbackStringMap map = FallbackStringMap.of(Arrays.asList("a", "1", "b", "2"), Arrays.asList("b", "3"));
		assertEquals(Arrays.asList("a", "1", "b", "3"), map.toList());
		assertEquals("3", map.lookup("B"));
		assertEquals("1", map.lookup("a"));
		assertNull(map.lookup("c"));
		assertArrayEquals(new String[] {"a", "b"}, map.names());
		// A null primary with no overrides yields the shared EMPTY instance.
		assertSame(FallbackStringMap.EMPTY, FallbackStringMap.of(null, List.of()));
	}

	@Test
	void withoutDropsOverridesEqualToPrimary() {
		FallbackStringMap map = FallbackStringMap.of(Arrays.asList("a", "1", "b", "2"), null);
		Hashtable<String, String> same = new Hashtable<>();
		same.put("a", "1");
		// Overrides that all equal the primary values return the same map instance.
		assertSame(map, map.without(same));
		Hashtable<String, String> changed = new Hashtable<>();
		changed.put("a", "9");
		changed.put("c", "4");
		// a is overridden to 9 and c is added as 4, while b falls through to the primary 2.
		FallbackStringMap over = map.without(changed);
		assertEquals("9", over.lookup("a"));
		assertEquals("2", over.lookup("b"));
		assertEquals("4", over.lookup("c"));
		assertEquals("4", FallbackStringMap.without(null, changed).lookup("c"));
	}

	@Test
	void serverNamesLookUpValuesAndCompareIgnoringCase() {
		ServerName server = new ServerName("Main", Arrays.asList("host", "h1", "port", "3306"));
		assertEquals("3306", server.lookup("port"));
		assertArrayEquals(new String[] {"host", "port"}, server.names());
		// fromNames builds ServerNames that have no pairs. "MAIN" equals "Main" ignoring case and
		// has the same hash, while a null name equals neither.
		ServerName[] named = ServerName.fromNames(new String[] {"MAIN", null});
		assertEquals(server, named[0]);
		assertEquals(server.hashCode(), named[0].hashCode());
		assertNotEquals(server, named[1]);
		assertNull(named[0].lookup("host"));
		assertEquals(0, named[0].names().length);
	}
}
