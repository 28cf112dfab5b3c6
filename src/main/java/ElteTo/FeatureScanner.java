/*
 * Walks a parsed statement and records whether it contains an EXISTS condition, an IN condition or
 * a table-function procedure. Call process, then read the three flags. The flags are only ever set
 * to true, so one scanner reused across statements reports anything seen in any of them.
 */
package ElteTo;

class FeatureScanner
extends StatementWalker {
    private boolean existsSeen;
    private boolean inSeen;
    private boolean tableFunctionSeen;

    public FeatureScanner() {
        this.existsSeen = false;
        this.inSeen = false;
        this.tableFunctionSeen = false;
    }

    public void process(SqlStatement sqlStatement) throws SqlException {
        try {
            this.visitStatement(sqlStatement);
        }
        catch (Exception caughtException) {
            // Any failure during the walk is rethrown through Exceptions.wrap with the SQL
            // category, so callers handle one exception type.
            throw Exceptions.wrap(caughtException, ErrorCategory.SQL);
        }
    }

    @Override
    protected boolean visitStatement(SqlStatement sqlStatement) throws Exception {
        if (sqlStatement instanceof ProcedureStatement && ((ProcedureStatement)sqlStatement).isTableFunction()) {
            this.tableFunctionSeen = true;
        }
        super.visitStatement(sqlStatement);
        return false;
    }

    @Override
    protected Condition visitCondition(Condition condition) throws Exception {
        if (condition instanceof ExistsCondition) {
            this.existsSeen = true;
        }
        if (condition instanceof InCondition) {
            this.inSeen = true;
        }
        return super.visitCondition(condition);
    }

    public boolean isExistsSeen() {
        return this.existsSeen;
    }

    public boolean isInSeen() {
        return this.inSeen;
    }

    public boolean isTableFunctionSeen() {
        return this.tableFunctionSeen;
    }
}
