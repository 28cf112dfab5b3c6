/*
 * Orders strings ignoring case through String.CASE_INSENSITIVE_ORDER; compare casts both arguments
 * to String.
 */
package ElteTo;

import java.util.Comparator;

public class CaseInsensitiveComparator implements Comparator {
	public int compareIgnoreCase(String a, String b) {
		return String.CASE_INSENSITIVE_ORDER.compare(a, b);
	}
	@Override
	public int compare(Object a, Object b) {
		return compareIgnoreCase((String) a, (String) b);
	}
}
