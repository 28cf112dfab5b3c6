package ElteTo;

/**
 * An entry of the driver table.
 */
public interface DriverInfo {

	/**
	 * Gives an entry of its own, apart from the one in the table.
	 */
	DriverInfo copy();
}
