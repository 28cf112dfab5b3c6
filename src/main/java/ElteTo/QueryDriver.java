package ElteTo;

/**
 * A driver that answers queries on its own tables: its connection, and the functions its queries
 * may call.
 */
public interface QueryDriver {

	DriverConnection getConnection();

	void addFunction(FunctionDefinition function);
}
