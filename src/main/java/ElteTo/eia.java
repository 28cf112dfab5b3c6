package ElteTo;

/**
 * Stand-in for the template engine behind ListenerDelegate, which is not in this code: it keeps
 * its settings and hands a template back unchanged; a null template is an error. It reports no
 * events to its owner.
 */
class eia implements tk {

	/** True while the owner applies the defaults. */
	public boolean initializing;
	private final Object owner;
	private final Object parent;
	private final String[] texts = new String[3];
	private final boolean[] flags = new boolean[4];

	eia(Object owner, Object parent) throws DnsException {
		this.owner = owner;
		this.parent = parent;
	}

	public void a(String value) {
		texts[0] = value;
	}

	public void b(String value) {
		texts[1] = value;
	}

	public void c(String value) {
		texts[2] = value;
	}

	public void b(boolean value) {
		flags[0] = value;
	}

	public void c(boolean value) {
		flags[1] = value;
	}

	public void e(boolean value) {
		flags[2] = value;
	}

	public void h(boolean value) {
		flags[3] = value;
	}

	/** Translates a template. */
	public String aU(String template) throws DnsException {
		if (template == null) {
			throw new DnsException(1, "No template to translate.");
		}
		return template;
	}
}
