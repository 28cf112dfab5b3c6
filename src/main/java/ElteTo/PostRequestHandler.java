/*
 * Sends rows as a POST bulk request for upsert statements. send builds the URL from baseUrl plus
 * the path chosen for the statement and passes the rows to a BulkRequestBuilder that calls back
 * into this object. writeRow hands each result on with a running chunk index, and finish flushes.
 * send must come before writeRow, since it creates transport.
 */
package ElteTo;

public class PostRequestHandler extends BulkOperationBase {


    /**
     * Counts writeRow calls from 0 and is never reset by send.
     */
    private int chunkIndex = 0;
    private BulkRequestBuilder transport;

    @Override
    public void finish() throws SqlException {
        flush();
    }

    @Override
    public void send(RowSource rowSource) throws SqlException {
        // Setup the dataProvider.
        RequestDataProvider requestData = new RequestDataProvider(rowSource, connection, tableName);
        transport = new BulkRequestBuilder(this);
        transport.collectFields(columns);

        String path = BulkRequestFactory.create(connection, statement).getUrlPath();
        requestUrl = baseUrl + path;
        transport.processRows(rowSource, requestData, "POST", requestUrl, this, columns);
        pendingRequest = null;
    }

    @Override
    public void writeRow(DataRow row) throws SqlException {
        transport.handleResult(row, results, chunkIndex);
        chunkIndex++;
    }

    @Override
    public void addRow(DataRow row) throws SqlException {
        rows.add(row);
    }


    @Override
    public SqlStatement resolveSource(ParsedQuery query) {
        // Only an UpsertStatement is returned; any other statement gives null.
        if (query.getStatement() instanceof UpsertStatement) {
            return query.getStatement();
        }
        return null;
    }


}
