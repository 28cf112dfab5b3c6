package ElteTo;

import java.sql.Types;

/**
 * A result cursor: its settings, its columns with a converter each, and the moves a subclass
 * gives it. Conversion errors of date and time values give null.
 */
public abstract class BaseResultCursor {

	protected SettingsStore context;
	/** From a service context; null otherwise. */
	protected Logger logger;
	/**
	 * These are empty until a subclass sets the columns; converters must then be rebuilt by
	 * afterInitialize.
	 */
	protected ColumnInfo[] descriptors = new ColumnInfo[0];
	protected TypeConverter[] converters = new TypeConverter[0];
	/** Whether conversion errors leave the value and the cause out of their message. */
	protected boolean strictErrors;

	/** The owner is the object the cursor reads for; the cursor does not use it. */
	protected BaseResultCursor(SettingsStore context, Object owner) {
		this.context = context;
		// For other contexts the logger is null, so code that logs must check it first.
		this.logger = context instanceof ServiceContext ? ((ServiceContext) context).getLogger() : null;
	}

	/** Gives each column its converter once the columns are known. */
	protected void afterInitialize() {
		// This must run after descriptors is set. Converters line up with descriptors by index.
		converters = new TypeConverter[descriptors.length];
		for (int i = 0; i < descriptors.length; i++) {
			converters[i] = new TypeConverter(descriptors[i]);
		}
	}

	/** Whether a value that cannot be converted to the type reads as null. */
	protected boolean isNullOnError(int type) {
		// Only date, time and timestamp values read as null; other conversion errors surface.
		return type == Types.DATE || type == Types.TIME || type == Types.TIMESTAMP;
	}

	public ColumnInfo[] getDescriptors() {
		return descriptors;
	}

	public void close() throws Exception {
		// After close, getDescriptors gives an empty array, not null.
		descriptors = new ColumnInfo[0];
		converters = new TypeConverter[0];
	}

	public abstract int getRowTotal();

	public abstract boolean movePrevious() throws Exception;

	public abstract boolean next() throws Exception;

	public abstract boolean seek(int index) throws Exception;

	public abstract Object getObject(int idx) throws Exception;

	public abstract Object getValue(int idx, int dataType) throws Exception;

	public abstract int getMaxRows() throws Exception;

	public abstract int getRowIndex() throws Exception;
}
