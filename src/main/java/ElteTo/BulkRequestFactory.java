/*
 * Turns a parsed insert, upsert, update or delete statement into a bulk HTTP request description:
 * method, URL path, content type, body stream, root path and column lists. create picks the
 * request class by statement type. BaseBulkRequest resolves the table's metadata, API version and
 * internal name, and builds the URL once in its constructor through the overridable buildPath.
 * PutBulkRequest and its subclass DeleteBulkRequest take the object key from equality conditions
 * in the WHERE clause, and switch URL, body format and root path for the documents,
 * documentVersions, binders and Lifecycles tables.
 */
package ElteTo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class BulkRequestFactory {
   /**
    * Upserts reuse the POST request of inserts, and deletes get a subclass of the PUT request; any
    * other statement type is rejected as unsupported.
    */
   public static BulkRequestFactory.BulkRequest create(VaultConnection connection, SqlStatement statement) throws SqlException {
      if (statement instanceof InsertStatement)
         return new BulkRequestFactory.PostBulkRequest(connection, statement);
      if (statement instanceof UpdateStatement)
         return new BulkRequestFactory.PutBulkRequest(connection, statement);
      if (statement instanceof UpsertStatement)
         return new BulkRequestFactory.PostBulkRequest(connection, statement);
      if (statement instanceof DeleteStatement)
         return new BulkRequestFactory.DeleteBulkRequest(connection, statement);
      throw Exceptions.create(393220, ErrorCategory.SQL, "Unsupported statement.");
   }

   /**
    * Contract for one bulk call: HTTP method, URL path, content type, request body stream, a root
    * path, and the result and key column names.
    */
   public interface BulkRequest {
      String getMethod();

      String getUrlPath();

      String getContentType();

      InputStream getBody() throws SqlException;

      String getRootPath();

      String[] getColumnNames();

      String[] getKeyColumns();
   }

   abstract static class BaseBulkRequest implements BulkRequestFactory.BulkRequest {
      protected final SqlStatement statement;
      protected final ResultSetMetadata resultSetMetadata;
      private final String urlPath;

      /**
       * statement and resultSetMetadata are assigned before buildPath is called, because subclass
       * overrides of buildPath run inside this constructor and read both fields to find key
       * values.
       */
      public BaseBulkRequest(VaultConnection connection, SqlStatement statement) throws SqlException {
         this.statement = statement;
         String tableName = statement.getTableName();
         TableDefinition objectDefinition = MetadataProvider.getObjectDefinition(connection, tableName, false);
         this.resultSetMetadata = MetadataProvider.getMetadata(connection, tableName);
         String apiVersion = QueryUtils.resolveApiVersion(connection.lookupValue("APIVersion"));
         if (PlatformInfo.isEmpty(apiVersion)) {
            throw Exceptions.create(327683, "Could not determine API version.", new Object[0]);
         }
         // The object definition's internal name is both the bulk support test and the name placed
         // in the URL; a table without one cannot be used in bulk.
         String internalName = objectDefinition.getProperty("other:internalname");
         if (PlatformInfo.isEmpty(internalName)) {
            throw Exceptions.create(393220, ErrorCategory.SQL, "Bulk is not supported for [{0}].", tableName);
         }
         // The path is computed once here, so getUrlPath returns a fixed string and any key lookup
         // a subclass does in buildPath happens at construction time.
         this.urlPath = this.buildPath(apiVersion, internalName);
      }

      @Override
      public String getUrlPath() {
         return this.urlPath;
      }

      @Override
      public String getContentType() {
         return "text/csv";
      }

      @Override
      public String getRootPath() {
         return "/data/data";
      }

      @Override
      public String[] getColumnNames() {
         return VaultConstants.RESULT_COLUMNS;
      }

      @Override
      public String[] getKeyColumns() {
         return VaultConstants.KEY_COLUMNS;
      }

      /**
       * Default route: {0} is the resolved API version and {1} the internal name, giving
       * /api/v{version}/vobjects/{name}.
       */
      protected String buildPath(String apiVersion, String objectName) throws SqlException {
         return PlatformInfo.format("/api/v{0}/vobjects/{1}", new String[]{apiVersion, objectName});
      }

      /**
       * Writes the rows through DocumentInserter into an ExposedByteStream, then wraps its
       * internal array without copying; the count bound matters because the array can be longer
       * than the bytes written.
       */
      protected InputStream serializeRows(RowList<ObjectRecord> rows, ResultSetMetadata metadata) throws SqlException {
         BulkRequestFactory.ExposedByteStream stream = new BulkRequestFactory.ExposedByteStream();
         DocumentInserter.insertObjectRecords(new SqlWriter(stream), rows, metadata);
         return new ByteArrayInputStream(stream.getBuffer(), 0, stream.getCount());
      }
   }

   static final class PostBulkRequest extends BulkRequestFactory.BaseBulkRequest {
      public PostBulkRequest(VaultConnection connection, SqlStatement statement) throws SqlException {
         super(connection, statement);
      }

      @Override
      public String getMethod() {
         return "POST";
      }

      /**
       * A documents table posts to /api/v{version}/objects/documents/batch; every other object
       * uses the vobjects route.
       */
      @Override
      protected String buildPath(String apiVersion, String objectName) throws SqlException {
         // Documents are created through the documents batch route, as they are updated.
         return PlatformInfo.equalsIgnoreCase(objectName, "documents")
            ? PlatformInfo.format("/api/v{0}/objects/{1}", new String[]{apiVersion, objectName}) + "/batch"
            : super.buildPath(apiVersion, objectName);
      }

      @Override
      public InputStream getBody() throws SqlException {
         return this.serializeRows(this.statement.getRows(), this.resultSetMetadata);
      }
   }

   /**
    * Update request keyed by the WHERE clause: most tables need exactly one key = value condition,
    * while Lifecycles accepts several key equalities joined by AND.
    */
   static class PutBulkRequest extends BulkRequestFactory.BaseBulkRequest {
      public PutBulkRequest(VaultConnection connection, SqlStatement statement) throws SqlException {
         super(connection, statement);
      }

      @Override
      public String getMethod() {
         return "PUT";
      }

      @Override
      public String getContentType() {
         // documentVersions and Binders, in any case, send form data to match the form body
         // getBody builds for them; every other table sends text/csv.
         if (!PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "documentVersions") && !PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "Binders")) {
            return super.getContentType();
         } else {
            return "application/x-www-form-urlencoded";
         }
      }

      @Override
      public InputStream getBody() throws SqlException {
         boolean isDocumentVersions = PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "documentVersions");
         boolean isBinders = PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "binders");
         boolean isLifecycles = PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "Lifecycles");
         RowList rows = this.statement.getRows();
         ArrayList<ObjectRecord> records = new ArrayList<>();
         // Lifecycles gathers each key equality from an AND tree; other tables need a single key
         // equality, else toObjectRecord throws.
         if (!isLifecycles) {
            records.add(this.toObjectRecord(this.statement));
         } else {
            records = this.collectKeyConditions(this.statement.getWhere(), records);
         }

         // For CSV tables the key records are appended to the list returned by getRows, so the key
         // travels in the body; documentVersions and binders carry the key in the URL instead.
         if (!isDocumentVersions && !isBinders) {
            for (ObjectRecord record : records) {
               rows.add(record);
            }
         }

         // Document versions and binders are sent as form data instead of CSV.
         return !isDocumentVersions && !isBinders ? this.serializeRows(rows, this.resultSetMetadata) : QueryUtils.buildFormBody(rows, this.resultSetMetadata);
      }

      @Override
      public String getRootPath() {
         // Root path by table: documents gives /data; documentVersions, Binders and Lifecycles
         // give /; every other table gets the base /data/data.
         if (PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "documents")) {
            return "/data";
         } else if (!PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "documentVersions") && !PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "Binders")) {
            return !PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "Lifecycles") ? super.getRootPath() : "/";
         } else {
            return "/";
         }
      }

      @Override
      protected String buildPath(String apiVersion, String objectName) throws SqlException {
         if (PlatformInfo.equalsIgnoreCase(objectName, "documents")) {
            return PlatformInfo.format("/api/v{0}/objects/{1}", new String[]{apiVersion, objectName}) + "/batch";
         } else if (PlatformInfo.equalsIgnoreCase(objectName, "documentVersions")) {
            // The key value is split into document id, major and minor version, so id 7 at version
            // 1.2 builds /objects/documents/7/versions/1/2.
            String[] versionId = QueryUtils.parseVersionId(this.primaryKeyValue(null));
            return PlatformInfo.format("/api/v{0}/objects/documents/{1}/versions/{2}/{3}", new String[]{apiVersion, versionId[0], versionId[1], versionId[2]});
         } else if (PlatformInfo.equalsIgnoreCase(objectName, "binders")) {
            // This runs inside the base constructor, so the binder key comes straight from the
            // WHERE clause rather than from any row.
            String binderId = this.primaryKeyValue(null);
            return PlatformInfo.format("/api/v{0}/objects/binders/{1}", new String[]{apiVersion, binderId});
         } else {
            return PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "Lifecycles")
               ? PlatformInfo.format("/api/v{0}/configuration/role_assignment_rule", new String[]{apiVersion})
               : super.buildPath(apiVersion, objectName);
         }
      }

      /**
       * With a null record the key is read from the WHERE clause; the value is the expression's
       * value as a string, and an empty string counts as missing and throws.
       */
      protected String primaryKeyValue(ObjectRecord record) throws SqlException {
         if (record == null) {
            record = this.toObjectRecord(this.statement);
         }

         String value = record.getExpression().getValue().getString("");
         if (PlatformInfo.isEmpty(value)) {
            throw Exceptions.create(393220, ErrorCategory.SQL, "Unable to determine the {0} of the object.", "Primary Key value");
         } else {
            return value;
         }
      }

      /**
       * Accepts only a WHERE that is exactly one EQUAL comparison with a key column on the left,
       * and returns a new field record carrying the right side as its value. Example: WHERE Id =
       * 42 on key column Id gives a record for Id with value 42, while Id > 42, a non-key column
       * or an AND of conditions throws.
       */
      protected ObjectRecord toObjectRecord(SqlStatement statement) throws SqlException {
         Condition condition = statement.getWhere();
         if (condition instanceof ComparisonCondition && ((ComparisonCondition)condition).getOperator() == FilterOperator.EQUAL) {
            Expression left = ((ComparisonCondition)condition).getLeft();
            Expression right = ((ComparisonCondition)condition).getRight();
            if (left instanceof ObjectIdField && this.resultSetMetadata.getColumn(((ObjectIdField)left).getColumnName()).isKey()) {
               ObjectIdField field = (ObjectIdField)left;
               return new ObjectIdField(field.getTableAlias(), field.getColumnName(), field.getAlias(), right, field.getOrdinal());
            }
         }

         throw Exceptions.create(393220, ErrorCategory.SQL, "Unable to determine the {0} of the object.", "ID");
      }

      /**
       * Walks an AND tree depth first, left before right, adding a record for each key = value
       * leaf and returning the same list it was given. An OR or other logical operator, or a leaf
       * that is not a comparison, throws; other comparison operators and non-key columns are
       * skipped. Example: a = 1 AND b > 2 AND c = 3, with a and c as keys, yields records for a
       * then c.
       */
      protected ArrayList<ObjectRecord> collectKeyConditions(Expression expression, ArrayList<ObjectRecord> records) throws SqlException {
         if (expression instanceof LogicalCondition) {
            if (((LogicalCondition)expression).getOperator() != LogicalOperator.And) {
               throw Exceptions.create(393220, ErrorCategory.SQL, "Unable to determine the {0} of the object.", "ID");
            }

            this.collectKeyConditions(((LogicalCondition)expression).getLeft(), records);
            this.collectKeyConditions(((LogicalCondition)expression).getRight(), records);
         } else {
            if (!(expression instanceof ComparisonCondition)) {
               throw Exceptions.create(393220, ErrorCategory.SQL, "Unable to determine the {0} of the object.", "ID");
            }

            if (((ComparisonCondition)expression).getOperator() == FilterOperator.EQUAL) {
               Expression left = ((ComparisonCondition)expression).getLeft();
               Expression right = ((ComparisonCondition)expression).getRight();
               if (left instanceof ObjectIdField && this.resultSetMetadata.getColumn(((ObjectIdField)left).getColumnName()).isKey()) {
                  ObjectIdField field = (ObjectIdField)left;
                  records.add(new ObjectIdField(field.getTableAlias(), field.getColumnName(), field.getAlias(), right, field.getOrdinal()));
               }
            }
         }

         // Checked once, after the whole WHERE tree, so a key in a later branch is found.
         if (records.isEmpty() && expression == this.statement.getWhere()) {
            // The test against getWhere() is an identity check, so recursive calls on subtrees
            // never throw here; only the outermost call over the full WHERE does.
            throw Exceptions.create(393220, ErrorCategory.SQL, "Unable to determine the {0} of the object.", "ID");
         } else {
            return records;
         }
      }
   }

   /**
    * Delete request that reuses the PUT key handling; it overrides body, path, root path and
    * content type by table name, and its super calls reach PutBulkRequest.
    */
   static final class DeleteBulkRequest extends BulkRequestFactory.PutBulkRequest {
      public DeleteBulkRequest(VaultConnection connection, SqlStatement statement) throws SqlException {
         super(connection, statement);
      }

      @Override
      public String getMethod() {
         return "DELETE";
      }

      @Override
      public String getContentType() {
         // Only documentVersions switches back to text/csv, since its delete body is CSV; Binders
         // still gets form data from PutBulkRequest.
         if (PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "documentVersions")) {
            return "text/csv";
         } else {
            return super.getContentType();
         }
      }

      @Override
      public InputStream getBody() throws SqlException {
         // Lifecycles and Binders deletes return null, so those requests have no body and carry
         // the key only in the URL.
         if (!PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "Lifecycles") && !PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "Binders")) {
            boolean isDocumentVersions = PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "documentVersions");
            RowList rows = this.statement.getRows();
            ObjectRecord record = this.toObjectRecord(this.statement);
            if (!isDocumentVersions) {
               rows.add(record);
            } else {
               // A version key is split into three NUMBER fields, Id, Major Version Number and
               // Minor Version Number, and all three are added as body rows.
               String[] versionId = QueryUtils.parseVersionId(this.primaryKeyValue(record));
               rows.add(new ObjectIdField("Id", new Value(DataType.NUMBER, versionId[0])));
               rows.add(new ObjectIdField("Major Version Number", new Value(DataType.NUMBER, versionId[1])));
               rows.add(new ObjectIdField("Minor Version Number", new Value(DataType.NUMBER, versionId[2])));
            }

            return this.serializeRows(rows, this.resultSetMetadata);
         } else {
            return null;
         }
      }

      @Override
      public String getRootPath() {
         if (PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "documentVersions")) {
            return "/data";
         } else {
            // documentVersions reads /data, Binders /, and the rest fall to PutBulkRequest's
            // choice.
            return PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "Binders") ? "/" : super.getRootPath();
         }
      }

      @Override
      protected String buildPath(String apiVersion, String objectName) throws SqlException {
         // These branches test the table name; tables not matched here fall to
         // PutBulkRequest.buildPath, so a documents delete also targets the documents batch route.
         if (PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "documentVersions")) {
            return PlatformInfo.format("/api/v{0}/objects/documents/versions/batch", new String[]{apiVersion});
         } else if (PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "Binders")) {
            String binderId = this.primaryKeyValue(null);
            return PlatformInfo.format("/api/v{0}/objects/binders/{1}", new String[]{apiVersion, binderId});
         } else {
            return PlatformInfo.equalsIgnoreCase(this.statement.getTableName(), "Lifecycles")
               ? this.buildRoleAssignmentPath(apiVersion)
               : super.buildPath(apiVersion, objectName);
         }
      }

      // Builds the role assignment URL with one query parameter per key condition.
      private String buildRoleAssignmentPath(String apiVersion) throws SqlException {
         StringBuilder sb = new StringBuilder();
         sb.append(PlatformInfo.format("/api/v{0}/configuration/role_assignment_rule", new String[]{apiVersion}));

         // The first parameter gets ?, later ones &, decided by whether ? is already in the built
         // string. Example: key conditions a = 'x' and b = 'y' give
         // .../role_assignment_rule?A=x&B=y, where A and B are the internal names of columns a and
         // b and each value is URL-encoded.
         for (ObjectRecord record : this.collectKeyConditions(this.statement.getWhere(), new ArrayList<ObjectRecord>())) {
            ColumnInfo column = this.resultSetMetadata.getColumn(record.getColumnName());
            if (PlatformInfo.contains(sb.toString(), "?", true)) {
               sb.append("&");
            } else {
               sb.append("?");
            }

            sb.append(column.getProperty("other:internalname")).append("=").append(PlatformInfo.urlEncode(this.primaryKeyValue(record)));
         }

         return sb.toString();
      }
   }

   // Gives direct access to the internal buffer to avoid copying it.
   static final class ExposedByteStream extends ByteArrayOutputStream {
      /**
       * Returns the live backing array, not a copy; only its first getCount() bytes are written
       * data, and a later write may replace the array.
       */
      public byte[] getBuffer() {
         return this.buf;
      }

      public int getCount() {
         return this.count;
      }
   }
}
