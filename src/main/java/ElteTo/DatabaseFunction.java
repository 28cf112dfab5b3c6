package ElteTo;

/**
 * DATABASE(name) function: returns the database registered under the given name, or null.
 */
class DatabaseFunction extends BuiltinFunction
{
    public DatabaseFunction(MetadataService svc)
    {
        // The last two arguments are the minimum and maximum argument counts, both 1.
        super(svc, "DATABASE", java.sql.Types.VARCHAR, 1, 1);
    }

    @Override
    public Object invoke(AbstractSessionContext context, Object[] args) throws Exception
    {
        // A missing argument, a null name or an unknown database all yield null rather than an
        // error.
        if (args != null && args.length > 0)
        {
            String dbName = (String) args[0];
            if (dbName != null)
            {
                DatabaseMetadata dbMeta = service.findDatabase(dbName);
                if (dbMeta != null)
                {
                    return dbMeta.getDatabase();
                }
            }
        }
        return null;
    }
}
