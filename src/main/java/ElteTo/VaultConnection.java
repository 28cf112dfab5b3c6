/*
 * Declares the session, user and settings accessors, record, object and field queries, request
 * execution, listener registration, and request building over one connection.
 */
package ElteTo;

import java.util.List;

/**
 * Connection to the Vault.
 */
public interface VaultConnection {

    String getSessionId();

    String getUsername();

    List<String> getFieldNames();

    String lookupValue(final String path);

    public void putSetting(final String name, final String value) throws Exception;

    /**
     * queryRecords and queryObjects take the object, the fields and the where clause, in that
     * order.
     */
    QueryRow[] queryRecords(final String object, final String fields, final String whereClause) throws Exception;

    QueryRow[] queryObjects(final String object, final String fields, final String whereClause) throws Exception;

    /**
     * The argument order differs here: the where clause comes before the fields.
     */
    ColumnInfo[] queryFields(final String object, final String whereClause, final String fields) throws Exception;

    Object execute(final ConnectionRequest request);

    void registerListener(final ConnectionListener listener);

    public ValueBuilder createRequest(final SqlStatement statement);

    public ConnectionConfig getConfig();

    public VaultResponse getResponse() throws Exception;
}
