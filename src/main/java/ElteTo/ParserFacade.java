/*
 * Lets callers use a ParserEngine without handling checked exceptions: engine calls that can throw
 * DnsException rethrow it as EngineRuntimeException, while plain getters pass straight through.
 * The facade hands itself to the engine as listener, so each engine callback lands in an on*
 * method here and goes on to the listener given at construction. Column and table accessors index
 * straight into the engine's current lists.
 */
package ElteTo;

import java.io.OutputStream;

/**
 * Wraps ParserEngine, turning its DnsException into EngineRuntimeException and forwarding
 * parser callbacks to an optional listener.
 */
public class ParserFacade implements ParserListener
{
	private ParserEngine parser = null;
	private ParserListener listener = null;

	public ParserFacade()
	{
		this(null);
	}

	public ParserFacade(ParserListener listener)
	{
		this(listener, null);
	}

	public ParserFacade(ParserListener listener, Object ref)
	{
		this.listener = listener;

		try
		{
			// ref becomes the engine's second constructor argument; when it is null the facade
			// itself is used.
			this.parser = new ParserEngine(this, ref != null ? ref : this);
			// initializing stays true while the defaults are applied: strict on, tracing and
			// identifier quoting off, subqueries allowed, and every string setting empty.
			this.parser.initializing = true;
			this.parser.setTracing(false);
			this.parser.setStrict(true);
			this.parser.setSql("");
			this.parser.setCatalog("");
			this.parser.setSchema("");
			this.parser.setTablePrefix("");
			this.parser.setQuoteIdentifiers(false);
			this.parser.setAllowSubqueries(true);
			this.parser.setOpenQuote("");
			this.parser.setCloseQuote("");
			this.parser.setEscapeChar("");
			this.parser.setParameterPrefix("");
			this.parser.setParameterSuffix("");
		}
		catch (DnsException e) {
		}
		// Cleared after the try, so a default setter that threw still leaves the flag false.
		this.parser.initializing = false;
	}

	/**
	 * Can change the strict mode the constructor turned on by default.
	 */
	public void setStrict(boolean value)
	{
		try
		{
			this.parser.setStrict(value);
		} catch (DnsException e) {
			throw new EngineRuntimeException(e);
		}
	}

	public void setSql(String sql)
	{
		try {
			this.parser.setSql(sql);
		} catch (DnsException e) {
			throw new EngineRuntimeException(e);
		}
	}

	public String getSql()
	{
		return this.parser.getSql();
	}

	/**
	 * Returns the size of the engine's column list; no parsing is started here.
	 */
	public int getColumnCount()
	{
		return this.parser.getColumns().size();
	}

	/**
	 * position is zero-based into the engine's column list; elements are cast to ColumnInfo, and
	 * an out-of-range position throws from get.
	 */
	public String getColumnName(int position)
	{
		return ((ColumnInfo)this.parser.getColumns().get(position))
				.getName();
	}

	public String getColumnType(int position)
	{
		return ((ColumnInfo)this.parser.getColumns().get(position))
				.getTypeName();
	}

	public int getTableCount()
	{
		return this.parser.getTables().size();
	}

	public String getTableName(int position)
	{
		// Table entries are read as MetadataNode, and the name comes from that node.
		return ((MetadataNode)this.parser.getTables().get(position))
				.getName();
	}

	public String getStatement()
	{
		return this.parser.getStatement();
	}

	public String resolveName(String qualifier)
	{
		try
		{
			return this.parser.resolveName(qualifier);
		} catch (DnsException e) {
			throw new EngineRuntimeException(e);
		}
	}

	public void parse()
	{
		try
		{
			this.parser.parse();
		} catch (DnsException e) {
			throw new EngineRuntimeException(e);
		}
	}

	public void validate()
	{
		try
		{
			this.parser.validate();
		} catch (DnsException e) {
			throw new EngineRuntimeException(e);
		}
	}

	/**
	 * Arguments reach the engine in the same order they are given.
	 */
	public void addAlias(String alias, String name, String type)
	{
		try
		{
			this.parser.addAlias(alias, name, type);
		} catch (DnsException e) {
			throw new EngineRuntimeException(e);
		}
	}

	public void removeAlias(String catalogName, String schemaName, String objectName)
	{
		try
		{
			this.parser.removeAlias(catalogName, schemaName, objectName);
		} catch (DnsException e) {
			throw new EngineRuntimeException(e);
		}
	}

	public void setDialect(String curDialect)
	{
		try
		{
			this.parser.setDialect(curDialect);
		} catch (DnsException e) {
			throw new EngineRuntimeException(e);
		}
	}

	public void writeTo(OutputStream stream)
	{
		try
		{
			this.parser.writeTo(stream);
		} catch (DnsException e) {
			throw new EngineRuntimeException(e);
		}
	}

	public void setOption(String name, String value)
	{
		try
		{
			this.parser.setOption(name, value);
		} catch (DnsException e) {
			throw new EngineRuntimeException(e);
		}
	}

	public boolean isReserved(String name)
	{
		try
		{
			return this.parser.isReserved(name);
		} catch (DnsException e) {
			throw new EngineRuntimeException(e);
		}
	}

	/**
	 * Does nothing when no engine exists; an engine failure on close is rethrown unchecked.
	 */
	public void close()
	{
		try
		{
			if (this.parser != null)
			{
				this.parser.close();
			}
		} catch (DnsException e) {
			throw new EngineRuntimeException(e);
		}
	}

	/**
	 * Every callback below forwards its arguments unchanged, and is dropped when no listener was
	 * given.
	 */
	@Override
	public void onStatementStart(String sql)
	{
		if (this.listener != null)
		{
			this.listener.onStatementStart(sql);
		}
	}

	@Override
	public void onStatementEnd(String sql)
	{
		if (this.listener != null)
		{
			this.listener.onStatementEnd(sql);
		}
	}

	/**
	 * last is forwarded as received, so the listener sees the engine's own end-of-list flag.
	 */
	@Override
	public void onTable(String table, String type, String alias, boolean last)
	{
		if (this.listener != null)
		{
			this.listener.onTable(table, type, alias, last);
		}
	}

	@Override
	public void onColumn(String column)
	{
		if (this.listener != null)
		{
			this.listener.onColumn(column);
		}
	}

	/**
	 * position is passed through as given; no range check happens here.
	 */
	@Override
	public void onColumnAt(int position, String column)
	{
		if (this.listener != null)
		{
			this.listener.onColumnAt(position, column);
		}
	}

	@Override
	public void onColumnMap(String mapName, String[] columnNames)
	{
		if (this.listener != null)
		{
			this.listener.onColumnMap(mapName, columnNames);
		}
	}

	@Override
	public void onFilter(String sql)
	{
		if (this.listener != null)
		{
			this.listener.onFilter(sql);
		}
	}

	@Override
	public void onGrouping(String sql)
	{
		if (this.listener != null)
		{
			this.listener.onGrouping(sql);
		}
	}

	@Override
	public void onOrdering(String sql)
	{
		if (this.listener != null)
		{
			this.listener.onOrdering(sql);
		}
	}

	@Override
	public void onError(String type, String description)
	{
		if (this.listener != null)
		{
			this.listener.onError(type, description);
		}
	}

	@Override
	public void onProcedure(String catalog, String schema, String name, boolean last)
	{
		if (this.listener != null)
		{
			this.listener.onProcedure(catalog, schema, name, last);
		}
	}

	@Override
	public void onSubquery(String sql, String alias)
	{
		if (this.listener != null)
			this.listener.onSubquery(sql, alias);
	}
}
