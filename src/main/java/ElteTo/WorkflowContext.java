package ElteTo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a driver operation runs in: its inputs, the connection, named attributes, and the rows it
 * puts out. Requests go through a response handler; their rows come back to a row callback, or
 * become output rows.
 */
public class WorkflowContext {

	private final ServiceContext connection;
	private DataRow inputs;
	private final Map<String, Object> attributes = new HashMap<>();
	private final List<DataRow> rows = new ArrayList<>();
	private DataRow current = new DataRow();
	private final PropertyBag rowSchema = new PropertyBag();

	public WorkflowContext(ServiceContext connection, DataRow inputs) {
		this.connection = connection;
		// A null input row becomes an empty one, so getString and getObject never read through
		// null.
		this.inputs = inputs == null ? new DataRow() : inputs;
		// Attribute names are stored lower-cased, so getAttribute("Connection") finds this too.
		attributes.put("connection", connection);
	}

	public ServiceContext getConnection() {
		return connection;
	}

	/** An input's value, else the connection's setting of that name. */
	public String getString(String name) {
		String v = inputs.get(name);
		// An input of the name wins even when it is empty; without a connection, a missing input
		// gives null.
		return v != null || connection == null ? v : connection.getProperty(name);
	}

	/** The same as getString. */
	public String getProperty(String name) {
		return getString(name);
	}

	/** An input's value as it was given (a stream, say); null when it has none. */
	public Object getObject(String name) {
		return inputs.getObject(name);
	}

	public DataRow getParameters() {
		return inputs;
	}

	/** A new request row. */
	public DataRow createRequest() {
		return new DataRow();
	}

	public Object getAttribute(String name) {
		// Lookups and stores both lower-case the name, so attribute names ignore case.
		return attributes.get(name.toLowerCase());
	}

	public void setAttribute(String name, Object value) {
		attributes.put(name.toLowerCase(), value);
	}

	/** Sets a value of the output row being built. */
	public void setOutput(String name, Object value) {
		current.set(name, value);
	}

	/** The same as setOutput. */
	public void setValue(String name, String value) {
		setOutput(name, value);
	}

	/** The same as setOutput. */
	public void setProperty(String name, String value) {
		setOutput(name, value);
	}

	/** The same as setOutput. */
	public void set(String name, String value) {
		setOutput(name, value);
	}

	/** The declared columns of the output, empty unless an operation declares them. */
	public PropertyBag getRowSchema() {
		return rowSchema;
	}

	/** Starts the output row as this row, which addRow then ends. */
	public void beginRow(DataRow row) {
		// The given row itself becomes the output row, so later setOutput calls change that
		// object.
		current = row;
	}

	/** Ends the output row being built. */
	public void addRow() {
		rows.add(current);
		// A fresh row follows, so values set after addRow never reach the row just added.
		current = new DataRow();
	}

	/** The output rows. */
	public List<DataRow> getRows() {
		return rows;
	}

	public void execute(RestOperationHandler handler, DataRow request) throws SqlException {
		execute(handler, request, null);
	}

	/** Runs the request; each row it gives goes to the callback, or without one to the output. */
	public void execute(RestOperationHandler handler, DataRow request, WorkflowAction callback) throws SqlException {
		// Handler rows go straight into the output list and leave the row being built by setOutput
		// untouched.
		for (DataRow row : handler.run(this, request)) {
			if (callback != null) {
				callback.processRow(row);
			} else {
				rows.add(row);
			}
		}
	}

	/** Runs the request and gives its rows. */
	public DataRow[] executeForResults(RestOperationHandler handler, DataRow request) throws SqlException {
		return handler.run(this, request).toArray(new DataRow[0]);
	}

	/** Runs an operation with these inputs; its output rows are this context's. */
	public void invoke(ActionCallback operation, DataRow inputs) throws SqlException {
		// Inputs are swapped only for the call and restored in finally, even when the operation
		// throws; attributes and output rows are shared, not saved.
		DataRow saved = this.inputs;
		this.inputs = inputs;
		try {
			operation.execute(this);
		} finally {
			this.inputs = saved;
		}
	}
}
