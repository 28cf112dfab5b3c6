/*
 * An ExportJob that also returns its current page of query results.
 */
package ElteTo;

public interface ResultSupplier extends ExportJob {
    QueryResult getCurrentPage() throws SqlException;
}
