package ElteTo;

/**
 * Forwards listener callbacks to an optional {@code dre} listener.
 */
public class ListenerDelegate implements iva {
	/**
	 * Engine used for template translation; this delegate passes itself as its owner.
	 */
	private eia engine = null;

	private dre listener = null;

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
	public ListenerDelegate(final dre listener) {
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
	public ListenerDelegate(final dre listener,
			final Object parent) {
		this.listener = listener;
		try {
			// With no parent given, the delegate serves as its own parent.
			engine = new eia(this, parent == null ? this
					: parent);
			// bW is set only while the defaults are applied and is cleared again afterwards.
			engine.bW = true;
			engine.e(false);
			// defaults
			((tk) engine).a("");
			((tk) engine).b("");
			((tk) engine).c("");
			((tk) engine).b(true);
			((tk) engine).c(true);
			engine.h(false);
		} catch (vla ve) {
			// setup errors are ignored
		}
		// If eia's constructor throws, engine stays null, and this line then fails with a
		// NullPointerException.
		engine.bW = false;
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
			return this.engine.aU(template);
		} catch (vla e) {
			// Engine failures are wrapped in the unchecked tre, so callers need no throws clause.
			throw new tre(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onNullFlags(final int rowIndex, final boolean[] nullFlags) {
		// Every callback does nothing when no listener was supplied.
		if (this.listener != null)
			this.listener.a(rowIndex, nullFlags);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRowCount(final int rowCount) {
		if (this.listener != null) {
			this.listener.a(rowCount);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onField(final String namespace, final int rowIndex,
			final int fieldIndex, final String fieldValue,
			final boolean[] nullFlags) {
		if (this.listener != null) {
			this.listener.a(namespace, rowIndex, fieldIndex,
					fieldValue, nullFlags);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onNames(final String[] names, final boolean[] nullFlags) {
		if (this.listener != null) {
			this.listener.a(names, nullFlags);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onBlock(final byte[] blockBody, final String namespace,
			final long row, final int column) {
		if (this.listener != null) {
			this.listener.a(blockBody, namespace, row, column);
		}
	}

}
