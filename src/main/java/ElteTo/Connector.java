package ElteTo;

import java.util.List;

/**
 * One link of a connection's chain of connectors: each does its part and hands the rest to the
 * link it wraps. open readies the connection (signs in); execute runs an operation (SYSTABLES,
 * SELECT, a statement, ...) in a context and gives its rows.
 */
public interface Connector extends DataProvider {

	void open() throws SqlException;

	@Override
	List<DataRow> execute(String operation, WorkflowContext context) throws SqlException;
}
