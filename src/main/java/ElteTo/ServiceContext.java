package ElteTo;

/**
 * What the driver's services share for one connection.
 */
public interface ServiceContext {

	Logger getLogger();
}
