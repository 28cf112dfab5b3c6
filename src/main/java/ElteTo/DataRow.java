package ElteTo;

/**
 * One row of data read from or sent to the service.
 */
public class DataRow {
}
