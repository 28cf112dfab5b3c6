package ElteTo;

/**
 * The settings of the template engine.
 */
interface TemplateEngineSettings {

	void a(String value);

	void b(String value);

	void c(String value);

	void b(boolean value);

	void c(boolean value);
}
