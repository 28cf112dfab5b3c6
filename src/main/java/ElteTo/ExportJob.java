package ElteTo;

import java.util.List;

/**
 * A job that hands its result rows out in blocks: the metadata of the result, then blocks of rows
 * while it has more.
 */
public interface ExportJob {

	/**
	 * Whether another block of rows remains; check it before each readRows.
	 */
	boolean hasNext() throws Exception;

	/** The next block of rows. */
	List readRows() throws Exception;

	List readHeaders() throws Exception;

	/** The metadata of the rows. */
	ResultSetMetadata getResult() throws Exception;

	/** The token of the next block. */
	String nextToken() throws Exception;

	/** An error kept back instead of thrown; null when there is none. */
	Exception getError();

	/** Ends the reading; what it holds is let go. */
	void close() throws Exception;
}
