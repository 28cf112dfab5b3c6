/*
 * Handles each cursor by passing it straight to processRow.
 */
package ElteTo;

class RecordHandler extends BaseRecordHandler {

    @Override
    protected void handle(RowCursor cursor) throws Exception {
        this.processRow(cursor);
    }
}
