package ElteTo;

/**
 * The driver info for Oracle.
 */
class OracleDriverInfo extends JdbcDriverInfo
{
	/**
	 * Returns a JDBC drivers class name.
	 *
	 * @return A JDBC drivers class name.
	 */
	@Override
	public String getDriverClassName()
	{
		// Fixed class name. A copy carries no per-instance state.
		return "oracle.jdbc.driver.OracleDriver";
	}

	/**
	 * Creates a new instance.
	 */
	@Override
	public DriverInfo copy() {
		return new OracleDriverInfo();
	}
}
