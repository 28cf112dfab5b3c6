package ElteTo;

/**
 * Stand-in for the template engine behind ListenerDelegate, which is not in this code (see
 * StandInEngine): it keeps its settings and hands a template back unchanged.
 */
class TemplateEngine extends StandInEngine implements TemplateEngineSettings {

	TemplateEngine(Object owner, Object parent) throws DnsException {
		super(owner, parent);
	}

	public void a(String value) {
		set("a", value);
	}

	public void b(String value) {
		set("b", value);
	}

	public void c(String value) {
		set("c", value);
	}

	public void b(boolean value) {
		set("bFlag", value);
	}

	public void c(boolean value) {
		set("cFlag", value);
	}

	public void e(boolean value) {
		set("e", value);
	}

	public void h(boolean value) {
		set("h", value);
	}

	/** Translates a template. */
	public String translate(String template) throws DnsException {
		return pass(template);
	}
}
