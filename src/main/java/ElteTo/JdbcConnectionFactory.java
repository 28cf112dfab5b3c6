/*
 * Validates that the driver and connection string are non-empty, then has the shared
 * ServiceFactory create a named service context. That context is wrapped in a
 * RemotingJdbcConnection.
 */
package ElteTo;

public class JdbcConnectionFactory implements ConnectionProvider
{
    @Override
    public DataConnection connect(String host, String jdbcDriver, String jdbcConnectionString, String jdbcProxyString) throws Exception
    {
        if (PlatformInfo.isEmpty(jdbcDriver))
            throw Exceptions.wrap(new ConfigurationException("The driver can't be empty."));
        if (PlatformInfo.isEmpty(jdbcConnectionString))
            throw Exceptions.wrap(new ConfigurationException("The connection string can't be empty."));
        try {
            ServiceFactory f = ServiceFactory.getInstance();
            ServiceContext ctx = (ServiceContext)f.create("MySql Remoting JDBC", jdbcConnectionString);
            RemotingJdbcConnection pm = new RemotingJdbcConnection(ctx, jdbcDriver, jdbcConnectionString);
            return pm;
        } catch (Exception e)
        {
            // Any failure while creating the context or the connection is rethrown through
            // Exceptions.wrap.
            throw Exceptions.wrap((Throwable) e);
        }
    }
}
