package ElteTo;

/**
 * The events of an SFTP session: the list events of ListSink (entries come as row data,
 * file data as blocks) and the names of each listing.
 */
public interface SftpListener extends ListSink {

	/**
	 * SftpSession passes 0 as the id.
	 */
	void onList(int id, String[] names);
}
