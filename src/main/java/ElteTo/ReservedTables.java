package ElteTo;

import java.util.List;

/**
 * Table names the driver keeps for itself, which no Vault table may take.
 */
public class ReservedTables {

	/**
	 * List.of gives an immutable list, so adding a name fails at run time.
	 */
	public static final List<String> names = List.of("SYSTABLES", "SYSTABLECOLUMNS", "DUAL");
}
