/*
 * Holds the static lookup tables and driver settings that the rest of the driver reads, and builds
 * the chain of connectors for a connection. The static block runs once, when the class loads, so
 * typeMap and settings are filled before build or any reader can use them. build wraps each new
 * connector around the previous one, starting from a BaseConnector with no inner connector, so the
 * last one created is the outermost and is what the caller receives.
 */
package ElteTo;

import java.util.Hashtable;

public class ConnectorRegistry {

    /**
     * Keys are upper-case operation names and values are classes, not instances, so whoever looks
     * up a key creates the handler itself; Hashtable synchronizes each get and put.
     */
    public static final Hashtable<String, Class> typeMap = new Hashtable<String, Class>();

    public static final Hashtable<String, Class> legacyTypes = null;

    /**
     * Programmatic settings for the driver.
     */
    public static final DriverSettings settings = new DriverSettings();

    static {

        // The schema-creation key is the only key here that does not share the prefix used by the
        // entries below.
        typeMap.put("COREOPS.CREATESCHEMA", CreateSchemaOperation.class);

        typeMap.put("RSSBUS.VEEVAVAULTADOOPS.SELECT", PagedQueryHandler.class);
        typeMap.put("RSSBUS.VEEVAVAULTADOOPS.INSERT", UpsertHandler.class);
        typeMap.put("RSSBUS.VEEVAVAULTADOOPS.UPDATE", UpdateHandler.class);
        typeMap.put("RSSBUS.VEEVAVAULTADOOPS.DELETE", DeleteOperation.class);
		typeMap.put("RSSBUS.VEEVAVAULTADOOPS.SYSTABLECOLUMNS", ColumnTableProvider.class);
		typeMap.put("RSSBUS.VEEVAVAULTADOOPS.SYSTABLES", VaultObjectTableProvider.class);
        typeMap.put("RSSBUS.VEEVAVAULTADOOPS.TESTCONNECTION", ApiVersionProbe.class);
        // get deleted records
        typeMap.put("RSSBUS.VEEVAVAULTADOOPS.GETDELETED", DeletedDocumentsQuery.class);
        typeMap.put("RSSBUS.VEEVAVAULTADOOPS.EXECUTEOPERATION", VaultOperationDispatcher.class);
        // picklist values
        typeMap.put("RSSBUS.VEEVAVAULTADOOPS.PICKLISTVALUESCUDSYSDATA", PicklistWriter.class);

        // Date text is expected in this one pattern: date, time to milliseconds, and a numeric
        // zone offset.
        settings.set(DriverSetting.PreferredDateFormats, new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSZ"});
        settings.set(DriverSetting.NormalizationOptions, NormalizationSettings.parse(""));
        settings.set(DriverSetting.ExpandAsteriskColumn, true);
        settings.set(DriverSetting.QueryEvaluation, QueryEvaluator.class);
        settings.set(DriverSetting.SQLCapabilityCriteria, SqlCapabilities.DEFAULT);
        // Each pseudo-column entry pairs a table with a column as Table=Column.
        settings.set(DriverSetting.PseudoColumns, new String[]{
                "AuditHistory=EndDate",
                "AuditHistory=StartDate",
                "BinderNodes=FetchAllNodes",
        });
        settings.set(DriverSetting.ClientPagingMode, true);
        settings.set(DriverSetting.UseOAuth, "*");

        settings.set(DriverSetting.QueryFullMetadata, new String[]{"Tables", "Views"});
        settings.set(DriverSetting.CustomizedSysTableColumns,
                new String[]{
                        "HasUniqueValues=hasUniqueValue"
                }
        );

        settings.set(DriverSetting.AllowAdvancedBatch, true);

        settings.set(DriverSetting.ValidateInsertColumns, new String[]{"ReadOnly"});
        settings.set(DriverSetting.ValidateUpdateColumns, new String[]{"ReadOnly"});
        settings.set(DriverSetting.CustomizedSysTableColumns, new String[]{"HasUniqueValues=hasUniqueValue"});

        // Setting this driver property to true.
        settings.set(DriverSetting.EnforceStoredProcedureOutputSchema, true);

        settings.set(DriverSetting.CustomizedCapabilities, CustomCapabilities.class);

    }


    /**
     * Builds the connector based upon the configuration.
     *
     * @param con        the instance of the connection to build for these settings.
     *
     * @param buildType The type of the connector to build.
     */
    public static Connector build(VaultConnection con, BuildMode buildType) {

        // FULL adds two layers the other mode lacks: aggregation between error handling and auth,
        // and the custom query connector as the outermost layer.
        if (buildType == BuildMode.FULL) {

            // The null inner connector marks this as the innermost layer of the chain.
            Connector handlerClient = new BaseConnector(con, null);
		    handlerClient = new ErrorHandlingConnector(con, handlerClient);
		    handlerClient = new AggregationConnector(con, handlerClient);
            handlerClient = new AuthConnector(con, handlerClient, new VeevaAuthSchemeHandler());
            // setMetadataMode needs the cast because handlerClient is typed Connector, and it must
            // be called before the next wrap, while handlerClient still refers to the
            // MetadataConnector.
            handlerClient = new MetadataConnector(con, handlerClient);
            ((MetadataConnector) handlerClient).setMetadataMode(2);

            handlerClient = new CustomQueryConnector(con, handlerClient);
            return handlerClient;

        } else {
            Connector handlerClient = new BaseConnector(con, null);
		    handlerClient = new ErrorHandlingConnector(con, handlerClient);
	        handlerClient = new AuthConnector(con, handlerClient, new VeevaAuthSchemeHandler());

            handlerClient = new MetadataConnector(con, handlerClient);
            ((MetadataConnector) handlerClient).setMetadataMode(2);
            return handlerClient;
        }
    }
}
