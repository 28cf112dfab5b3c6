/*
 * Built-in SQL function SCHEMA with a VARCHAR result. invoke looks up the database by the first
 * argument and returns its schema. It returns null when there is no argument, when the argument is
 * null, or when no database is found.
 */
package ElteTo;

import java.sql.Types;

class SchemaFunction extends BuiltinFunction {

    public SchemaFunction(final MetadataService metadataService) {
        super(metadataService, "SCHEMA", Types.VARCHAR, 1, 1);
    }

    @Override
    public Object invoke(final AbstractSessionContext procContext, final Object[] args) throws Exception {
        if (args != null && args.length > 0) {
            // The argument is cast, so a non-String value throws ClassCastException.
            String metadataKey = (String) args[0];

            if (metadataKey != null) {
                DatabaseMetadata databaseMetadata = service.findDatabase(metadataKey);

                if (databaseMetadata != null)
                    return databaseMetadata.getSchema();
            }
        }

        return null;
    }

}
