package ElteTo;

/**
 * An export job that also hands back its query result.
 */
public interface ResultSupplier extends ExportJob {
    QueryResult getResult2() throws SqlException;
}
