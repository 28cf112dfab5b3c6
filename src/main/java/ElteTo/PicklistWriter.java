package ElteTo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Executes INSERT, UPDATE and DELETE statements against picklists.
 */
public class PicklistWriter extends WorkflowActionBase
    implements WorkflowAction, ActionCallback {

  /**
   * API version read from the connection.
   */
  private String apiVersion;

  /**
   * Prepares and sends the request for the current statement.
   *
   * @param context context
   * @throws SqlException execution error
   */
  @Override
  public void execute(final WorkflowContext context) throws SqlException {
    // The context is kept because onResponse completes it after the reply arrives.
    this.context = context;
    initialize(this.context);
    ServiceContext connection = (ServiceContext) context.getAttribute("connection");
    // The version comes from the connection's "APIVersion" property and feeds the {apiVersion}
    // slot of the path.
    apiVersion =
        QueryUtils.resolveApiVersion(connection.getProperty("APIVersion"));
    table = query.getStatement().getTableName();
    tableInfo = MetadataProvider.resolveTable(connection, table, false);
    StatementType op = query.getType();

    // The state is filled before dispatch, so the builders see this table, metadata, statement and
    // type when they call state.prepare().
    state.set(metadata);
    state.set(tableInfo);
    state.set(table);
    state.setStatement(query.getStatement());
    state.set(op);

    if (op == StatementType.INSERT) {
      insert();
    } else if (op == StatementType.UPDATE) {
      update();
    } else if (op == StatementType.DELETE) {
      delete();
    } else {
      // Any other statement type fails here, before a request is built or sent.
      throw Exceptions.create(393220, ErrorCategory.SQL, "Unsupported statement.");
    }
    // This object is passed as the callback, so onResponse handles the reply.
    send(new VaultResponseHandler(), response, this, request);
  }

  /**
   * Prepares the request for an INSERT statement.
   *
   * @throws SqlException if something goes wrong
   */
  private void insert() throws SqlException {
    // INSERTed column values
    ArrayList<NamedValue> inParamList = new ArrayList<NamedValue>();
    InsertStatement insert = (InsertStatement) query.getStatement();
    RowList<ObjectRecord> cells = new RowList<>();
    for (RowList<ObjectRecord> values : insert.getValueRows()) {
      cells.addAll(ObjectIdField.assign(insert.getColumns(), values));
    }
    int cell = 0;
    for (ObjectRecord cv : cells) {
      int number = cell++ / insert.getColumns().size() + 1;
      ValueHolder cellValue = new ValueHolder(); // will pull out value here
      // A column with no expression, or one that evaluates to null, leaves cellValue.value empty and is
      // rejected below. Every inserted column therefore needs a value.
      if (cv.getExpression() != null) {
        MetadataProvider.evaluate((Value) cv.getExpression(), cellValue);
        if (cellValue.value != null) {
          // The parameter name is the field's "other:apiname" attribute, falling back to its name,
          // then normalized.
          ColumnInfo fd = metadata.getColumn(cv.getColumnName());
          // name
          String formattedColName =
              PlatformInfo.normalize(PlatformInfo.coalesce(fd
                  .getProperty("other:apiname"), fd.getName()));
          // A column named "value" is sent as "value_N", N the number of its row.
          if (PlatformInfo.equalsIgnoreCase(formattedColName, "value")) {
            formattedColName = formattedColName + "_" + number;
          }
          inParamList.add(new NamedValue(formattedColName,
              cellValue.value));
        }
      }
      if (PlatformInfo.isEmpty(cellValue.value)) {
        throw Exceptions.create(393220, ErrorCategory.SQL,
            "Value for the {0} column cannot be NULL.",
            cv.getColumnName());
      }
    }
    // apiVersion is added last. {PickListName} in the template must be filled by a column
    // parameter of that name, for example "color" gives ".../picklists/color".
    inParamList.add(new NamedValue(
        "apiVersion", apiVersion));

    // build vault path
    String vaultpath =
        MetadataProvider.buildPath(inParamList, new String[]{
            "/api/v{apiVersion}/objects/picklists/{PickListName}"}, false,
            properties);

    // build the post data.
    String postdata =
        MetadataProvider.buildQuery(inParamList, true, false, true);

    // POST with a form-encoded body; results are read from /json/picklistValues.
    request.setMethod("POST");
    request.setResultPath("/json/picklistValues");
    request.setUrl(baseUrl
        + vaultpath);
    request.setContentType("application/x-www-form-urlencoded");

    // The same JSON paths serve as both error and message locations.
    for (String jsonpath :
        VaultConstants.jsonErrorMessagePaths) {
      request.addErrorPath(jsonpath);
    }
    for (String jsonpath :
        VaultConstants.jsonErrorMessagePaths) {
      request.addErrorMessagePath(jsonpath);
    }

    request.setBody(postdata);
  }

  /**
   * Prepares the request for an UPDATE statement.
   *
   * @throws SqlException if something goes wrong
   */
  private void update() throws SqlException {
    // UPDATEd column values
    ArrayList<NamedValue> inParamList = new ArrayList<NamedValue>();

    state.prepare();
    Hashtable columnValues = state.getColumnValues();
    // process all column values
    Enumeration k = columnValues.keys();
    String name = null;
    String label = null;
    while (k.hasMoreElements()) {
      // Hashtable key order is unspecified, so parameter order need not follow column order.
      ColumnValue cv = (ColumnValue) columnValues.get((String)
          k.nextElement());
      // name and label are not sent as their own parameters; both must be non-empty when present.
      if (PlatformInfo.equalsIgnoreCase(cv.getName(), "name")) {
        if (PlatformInfo.isEmpty(cv.getValue())) {
          throw Exceptions.create(
              393220, ErrorCategory.SQL,
              "Value for " + "the {0} column cannot be NULL.",
              cv.getName());
        }
        name = cv.getValue();
      } else if (PlatformInfo.equalsIgnoreCase(cv.getName(),
          "label")) {
        if (PlatformInfo.isEmpty(cv.getValue())) {
          throw Exceptions.create(
              393220, ErrorCategory.SQL,
              "Value for " + "the {0} column cannot be NULL.",
              cv.getName());
        }
        label = cv.getValue();
      } else {
        inParamList.add(new NamedValue(cv.getName(),
            cv.getValue()));
      }
    }
    // The name value becomes the parameter name and the label its value. For example, name "red"
    // and label "Red" send red=Red.
    inParamList.add(new NamedValue(name, label));
    inParamList.add(new NamedValue(
        "apiVersion", apiVersion));

    // build vault path
    String vaultpath =
        MetadataProvider.buildPath(inParamList, new String[]{
            "/api/v{apiVersion}/objects/picklists/{PickListName}"}, false,
            this.properties);

    // build the post data.
    String postdata =
        MetadataProvider.buildQuery(inParamList, true, false, true);

    request.setMethod("PUT");
    request.setResultPath("/json");
    request.setUrl(baseUrl
        + vaultpath);
    request.setContentType("application/x-www-form-urlencoded");

    for (String jsonpath :
        VaultConstants.jsonErrorMessagePaths) {
      request.addErrorPath(jsonpath);
    }
    for (String jsonpath :
        VaultConstants.jsonErrorMessagePaths) {
      request.addErrorMessagePath(jsonpath);
    }

    request.setBody(postdata);
  }

  /**
   * Prepares the request for a DELETE statement.
   *
   * @throws SqlException if something goes wrong
   */
  private void delete() throws SqlException {
    ArrayList<NamedValue> inParamList = new ArrayList<>();
    // process all column values
    state.prepare();
    // The DELETE path needs {name}, so a column called name must be among these values. No body or
    // content type is sent.
    Hashtable columnValues = state.getColumnValues();
    Enumeration valueKeys = columnValues.keys();
    while (valueKeys.hasMoreElements()) {
      ColumnValue cv = (ColumnValue) columnValues.get((String) valueKeys
          .nextElement());
      inParamList.add(new NamedValue(cv.getName(),
          cv.getValue()));
    }

    // Unlike execute, this reads the version from this.properties, not from the connection.
    String version =
        QueryUtils.resolveApiVersion(
            this.properties.get("APIVersion"));
    inParamList.add(new NamedValue(
        "apiVersion", version));

    // build vault path
    String vaultpath =
        MetadataProvider.buildPath(inParamList, new String[]{
            "/api/v{apiVersion}/objects/picklists/{PickListName}/{name}"}, false,
            this.properties);

    request.setMethod("DELETE");
    request.setResultPath("/json");
    request.setUrl(baseUrl
        + vaultpath);

    for (String jsonpath :
        VaultConstants.jsonErrorMessagePaths) {
      request.addErrorPath(jsonpath);
    }
    for (String jsonpath :
        VaultConstants.jsonErrorMessagePaths) {
      request.addErrorMessagePath(jsonpath);
    }
  }

  /**
   * Handle the response.
   *
   * @param result  handler
   * @throws SqlException if something goes wrong
   */
  @Override
  public void processRow(final DataRow result)
      throws SqlException {
    // One affected row is always reported, whatever the response holds.
    result.set("@affectedrows", "1");
    this.context.addRow();
  }

  @Override
  public String getName() {
    return null;
  }
}
