package ElteTo;

/**
 * A driver table entry for a JDBC driver, known by its class name.
 */
abstract class JdbcDriverInfo implements DriverInfo {

	/**
	 * Each concrete entry gives the class name of its JDBC driver.
	 */
	public abstract String getDriverClassName();
}
