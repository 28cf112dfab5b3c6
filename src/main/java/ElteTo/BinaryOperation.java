package ElteTo;

import java.io.InputStream;

/**
 * Opens the data that a binary reference column names as a stream; the settings name the class.
 */
public interface BinaryOperation {

	/** The stream of the data; the arguments hold the reference as Value. */
	InputStream openStream(ServiceContext context, ColumnInfo column, DataRow arguments) throws Exception;
}
