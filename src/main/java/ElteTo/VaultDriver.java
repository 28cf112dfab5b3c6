/*
 * Registers itself with DriverManager when the class loads. connect merges the URL's Name=Value
 * pairs with the host's Properties, builds a session over them with a FULL connector chain, opens
 * the connector at once only when ConnectOnOpen is true, and returns a proxy Connection from
 * VaultJdbc. getPropertyInfo reads the flat connection property table in rows of 19 strings.
 */
package ElteTo;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The JDBC driver: jdbc:vault:Name=Value;Name=Value;... with the names of the connection
 * property table (user and password may also come as the host's properties). A connection
 * checks its properties, builds its chain of connectors (ConnectorRegistry, FULL) and signs in.
 */
public class VaultDriver implements Driver {

	static final String PREFIX = "jdbc:vault:";

	static {
		try {
			// Registering in the static block makes the driver known as soon as the class is
			// loaded; a failure here stops the class from initializing.
			DriverManager.registerDriver(new VaultDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		// The prefix is compared ignoring case, so JDBC:VAULT: is accepted too.
		return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
	}

	/** The properties of the URL, then those given: user and password as User and Password. */
	static Map<String, String> properties(String url, Properties info) {
		Map<String, String> values = new LinkedHashMap<>();
		// Parts with no '=' or nothing before it are skipped, so "User=a;x;=b" keeps only User;
		// names and values are trimmed and values unquoted.
		for (String part : url.substring(PREFIX.length()).split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				values.put(part.substring(0, eq).trim(), PlatformInfo.unquote(part.substring(eq + 1).trim(), true));
			}
		}
		if (info != null) {
			for (String name : info.stringPropertyNames()) {
				// The host's properties are put after the URL's, so one with the same name
				// replaces the URL's value; user and password in any case become User and
				// Password, other names stay as given.
				values.put(name.equalsIgnoreCase("user") ? "User" : name.equalsIgnoreCase("password") ? "Password" : name, info.getProperty(name));
			}
		}
		return values;
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			// Null for a URL that is not ours lets DriverManager try its other drivers, as JDBC
			// expects.
			return null;
		}
		VaultServiceContext session = new VaultServiceContext(properties(url, info));
		session.setConnector(ConnectorRegistry.build(session, BuildMode.FULL));
		if (session.getBoolean("ConnectOnOpen", false)) {
			session.getConnector().open();
		}
		return VaultJdbc.connection(session, url);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		String[] table = VaultConnectionProperties.INSTANCE.getConnectionProperties();
		List<DriverPropertyInfo> list = new ArrayList<>();
		// Each property takes 19 slots: 0 its name, 3 its default, 4 its comma-separated choices
		// (empty for any value), 5 its description and 6 "true" when required; the i + 18 test
		// keeps a short trailing row from being read.
		for (int i = 0; i + 18 < table.length; i += 19) {
			DriverPropertyInfo p = new DriverPropertyInfo(table[i], table[i + 3]);
			p.description = table[i + 5];
			p.required = "true".equals(table[i + 6]);
			p.choices = table[i + 4].isEmpty() ? null : table[i + 4].split(",");
			list.add(p);
		}
		return list.toArray(new DriverPropertyInfo[0]);
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException("getParentLogger");
	}
}
