/*
 * Resolves names from two flat lists of alternating name and value, where a secondary entry
 * overrides a primary entry with the same name. An empty or missing list is stored as null, and
 * when both lists are missing the shared EMPTY instance is used. toList merges the two lists into
 * one. without builds a new map whose secondaries also hold the entries of a table, except those
 * that the primaries already give the same value. The static helpers accept a null map.
 */
package ElteTo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public final class FallbackStringMap implements NameResolver {
	public static final FallbackStringMap EMPTY = new FallbackStringMap(null, null);
	private final List<String> primaryPairs;
	private final List<String> secondaryPairs;

	private FallbackStringMap(List<String> primaryPairs, List<String> secondaryPairs) {
		this.primaryPairs = primaryPairs;
		this.secondaryPairs = secondaryPairs;
	}

	public static FallbackStringMap of(List<String> primaryPairs, List<String> secondaryPairs) {
		// Turning empty lists into null means a list field is either null or non-empty.
		primaryPairs = (primaryPairs == null) || (primaryPairs.isEmpty()) ? null : primaryPairs;
		secondaryPairs = (secondaryPairs == null) || (secondaryPairs.isEmpty()) ? null : secondaryPairs;

		if (primaryPairs == null && secondaryPairs == null) {
			return EMPTY;
		}

		return new FallbackStringMap(primaryPairs, secondaryPairs);
	}

	public static FallbackStringMap of(List<String> secondaryPairs) {
		// Copies the caller's list, so later changes to that list do not affect the map.
		return of(null, secondaryPairs == null ? null : new ArrayList<>(secondaryPairs));
	}

	@Override
	public String lookup(String name) {
		// Secondaries are searched first, so they win over primaries.
		String raw = KeyValueUtil.find(secondaryPairs, name);
		if (raw != null) {
			return raw;
		}
		return KeyValueUtil.find(primaryPairs, name);
	}

	@Override
	public String[] names() {
		return KeyValueUtil.toArray(toList());
	}

	public List<String> toList() {
		if (primaryPairs == null || primaryPairs.isEmpty()) {
			// With no primaries, the secondary list itself is returned, not a copy.
			return (secondaryPairs == null) ? new ArrayList<String>() : secondaryPairs;
		}
		final int primaryPairSize = primaryPairs.size();
		final int secondaryPairSize = secondaryPairs == null ? 0 : secondaryPairs.size();
		final ArrayList<String> result = new ArrayList<String>(primaryPairSize + secondaryPairSize);
		// Primaries hold name, value, name, value, so i steps by two and i + 1 is the value.
		for (int i = 0; i < primaryPairSize; i += 2) {
			final String primaryName = primaryPairs.get(i);
			// A primary pair is kept unless its name also appears among the secondaries; for
			// example, primaries [a,1,b,2] and secondaries [b,3] give [a,1,b,3].
			if (primaryName == null || secondaryPairSize <= 0 || KeyValueUtil.findIndex(secondaryPairs, secondaryPairSize, primaryName, primaryName.length()) <= -1) {
				result.add(primaryName);
				result.add(primaryPairs.get(i + 1));
			}
		}
		for (int i = 0; i < secondaryPairSize; i++) {
			result.add(secondaryPairs.get(i));
		}
		return result;
	}

	public FallbackStringMap without(Hashtable hashtable) {
		if (hashtable == null || hashtable.isEmpty()) {
			return this;
		}
		Hashtable overriddenSecondaries = hashtable;
		if (primaryPairs != null) {
			final Set keys = hashtable.keySet();
			final int primaryPairSize = primaryPairs.size();
			for (final Object rawKey : keys) {
				final String key = (String)rawKey;
				final int primaryIndex = KeyValueUtil.findIndex(primaryPairs, primaryPairSize, key, key.length());
				if (primaryIndex < 0) {
					continue;
				}
				final String value = (String)hashtable.get(rawKey);
				if (!PlatformInfo.equalsText(primaryPairs.get(primaryIndex + 1), value)) {
					continue;
				}
				// The table is copied before the first removal, so the caller's table is never
				// changed.
				if (overriddenSecondaries == hashtable) {
					overriddenSecondaries = new Hashtable(hashtable);
				}
				overriddenSecondaries.remove(rawKey);
			}
		}
		// When every entry already matches a primary value, there is nothing to add and this map
		// is kept.
		if (overriddenSecondaries.isEmpty()) {
			return this;
		}
		final List<String> list = KeyValueUtil.toList(secondaryPairs, overriddenSecondaries);
		return FallbackStringMap.of(primaryPairs, list);
	}

	public static FallbackStringMap without(FallbackStringMap inst, Hashtable h) {
		// With no map, the table alone becomes the secondaries.
		return inst != null ? inst.without(h) : FallbackStringMap.of(KeyValueUtil.toList(null, h));
	}

	public static String lookup(FallbackStringMap inst, String name) {
		return inst == null ? null : inst.lookup(name);
	}

	public static String[] names(FallbackStringMap inst) {
		return inst == null ? KeyValueUtil.EMPTY_ARRAY : inst.names();
	}

}
