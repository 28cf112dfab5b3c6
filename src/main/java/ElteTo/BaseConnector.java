package ElteTo;

import java.util.List;
import java.util.Map;

/**
 * The innermost connector: runs the handler ConnectorRegistry.typeMap names for the operation
 * (the key whose last part is the operation, in any case) and gives the rows it put out.
 */
public class BaseConnector implements Connector {

	protected final VaultConnection connection;
	protected final Connector next;

	public BaseConnector(VaultConnection connection, Connector next) {
		this.connection = connection;
		this.next = next;
	}

	/** The handler class of the operation; null when there is none. */
	static Class<?> handlerOf(String operation) {
		// The first key in the map's order that ends with "." plus the operation wins, in any
		// case. "a.Select" matches SELECT; a key "Select" with no dot does not.
		for (Map.Entry<String, Class> entry : ConnectorRegistry.typeMap.entrySet()) {
			if (entry.getKey().toUpperCase().endsWith("." + operation.toUpperCase())) {
				return entry.getValue();
			}
		}
		return null;
	}

	@Override
	public void open() throws SqlException {
		// The innermost connector has no next.
		if (next != null) {
			next.open();
		}
	}

	@Override
	public List<DataRow> execute(String operation, WorkflowContext context) throws SqlException {
		Class<?> handler = handlerOf(operation);
		if (handler == null) {
			throw Exceptions.create(393220, ErrorCategory.SQL, "Unknown operation: {0}", operation);
		}
		try {
			((ActionCallback) handler.getDeclaredConstructor().newInstance()).execute(context);
		} catch (ReflectiveOperationException e) {
			throw Exceptions.wrap(e);
		}
		// These are the rows the handler put into the context.
		return context.getRows();
	}
}
