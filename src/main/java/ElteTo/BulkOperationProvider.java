/*
 * Returns the bulk operation names allowed for a table, chosen by table name alone:
 * DocumentVersions lacks BULK_UPDATE, Binders lacks BULK_DELETE, and any other table gets all
 * four; catalog and schema are ignored.
 */
package ElteTo;

/**
 * Provides the bulk operations supported for each table.
 */
public class BulkOperationProvider implements BulkOperationSource {

   @Override
   public String[] getBulkOperations( String catalog, String schema, String table) {
      if (PlatformInfo.equalsText(table, "DocumentVersions")) {
         return new String[] {"BULK_INSERT", "BULK_DELETE", "BULK_UPSERT"};
      }
      else if (PlatformInfo.equalsText(table, "Binders")) {
         return new String[] {"BULK_INSERT", "BULK_UPSERT", "BULK_UPDATE"};
      }
      return new String[] {"BULK_INSERT", "BULK_DELETE", "BULK_UPDATE", "BULK_UPSERT"};
   }
}
