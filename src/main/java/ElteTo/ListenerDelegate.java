package ElteTo;

/**
 * Forwards listener callbacks to an optional {@code ListSink} listener.
 */
public class ListenerDelegate implements ListSink {
	/**
	 * Engine used for template translation; this delegate passes itself as its owner.
	 */
	private TemplateEngine engine = null;

	private ListSink listener = null;

	/**
	 * Creates a new <code>ListenerDelegate</code>.
	 */
	public ListenerDelegate() {
		this(null);
	}

	/**
	 * Creates a new <code>ListenerDelegate</code> instance with the specified
	 * listener.
	 * 
	 * @param listener
	 *            listener
	 */
	public ListenerDelegate(final ListSink listener) {
		this(listener, null);
	}

	/**
	 * Creates a new <code>ListenerDelegate</code> instance with the specified
	 * listener.
	 * 
	 * @param listener
	 *            listener
	 * @param parent
	 *            a parent
	 */
	public ListenerDelegate(final ListSink listener,
			final Object parent) {
		this.listener = listener;
		try {
			// With no parent given, the delegate serves as its own parent.
			engine = new TemplateEngine(this, parent == null ? this
					: parent);
			// initializing is set only while the defaults are applied and is cleared again afterwards.
			engine.initializing = true;
			engine.e(false);
			// defaults
			((TemplateEngineSettings) engine).a("");
			((TemplateEngineSettings) engine).b("");
			((TemplateEngineSettings) engine).c("");
			((TemplateEngineSettings) engine).b(true);
			((TemplateEngineSettings) engine).c(true);
			engine.h(false);
		} catch (DnsException ve) {
			throw new EngineRuntimeException(ve);
		}
		engine.initializing = false;
	}

	/**
	 * Translates the given template.
	 * 
	 * @param template
	 *            template
	 * @return translated template
	 */
	public String translate(final String template) {
		try {
			return this.engine.translate(template);
		} catch (DnsException e) {
			// Engine failures are wrapped in the unchecked EngineRuntimeException, so callers need no throws clause.
			throw new EngineRuntimeException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addFlags(final int rowIndex, final boolean[] nullFlags) {
		// Every callback does nothing when no listener was supplied.
		if (this.listener != null)
			this.listener.addFlags(rowIndex, nullFlags);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addCount(final int rowCount) {
		if (this.listener != null) {
			this.listener.addCount(rowCount);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addRowData(final String namespace, final int rowIndex,
			final int fieldIndex, final String fieldValue,
			final boolean[] nullFlags) {
		if (this.listener != null) {
			this.listener.addRowData(namespace, rowIndex, fieldIndex,
					fieldValue, nullFlags);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addNames(final String[] names, final boolean[] nullFlags) {
		if (this.listener != null) {
			this.listener.addNames(names, nullFlags);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addBlock(final byte[] blockBody, final String namespace,
			final long row, final int column) {
		if (this.listener != null) {
			this.listener.addBlock(blockBody, namespace, row, column);
		}
	}

}
