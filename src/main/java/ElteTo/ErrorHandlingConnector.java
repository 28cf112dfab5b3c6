/*
 * Sits in a connector chain and passes each operation to the next link, logging any failure. SQL
 * exceptions are rethrown unchanged; runtime exceptions become driver exceptions.
 */
package ElteTo;

import java.util.List;

/**
 * Makes whatever goes wrong in the links it wraps the driver's exception, and logs it.
 */
public class ErrorHandlingConnector extends BaseConnector {

	public ErrorHandlingConnector(VaultConnection connection, Connector next) {
		super(connection, next);
	}

	@Override
	public List<DataRow> execute(String operation, WorkflowContext context) throws SqlException {
		try {
			return next.execute(operation, context);
		} catch (SqlException e) {
			log(operation, e);
			throw e;
		} catch (RuntimeException e) {
			log(operation, e);
			// The runtime exception becomes an SQL-category SqlException that keeps it as its
			// cause.
			throw Exceptions.wrap(e);
		}
	}

	private void log(String operation, Exception e) {
		// Only a connection that is also a ServiceContext supplies a logger; otherwise the failure
		// is not logged.
		Logger logger = connection instanceof ServiceContext ? ((ServiceContext) connection).getLogger() : null;
		if (logger != null) {
			logger.log(1, LogCategory.EVALUATION, "{0} failed: {1}", operation, e.getMessage());
		}
	}
}
