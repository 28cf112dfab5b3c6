package ElteTo;

/**
 * EventListener.
 */
public interface EventListener {
	/**
	 * Processes a message of the given type.
	 * 
	 * @param protocol  The protocol type.
	 * @param messageType  The type of the message.
	 * @param message  The message.
	 */
	public void write(String protocol, int messageType, String message);
	
	/**
	 * Processes message flags of the given type.
	 * 
	 * @param protocol  The protocol type.
	 * @param messageType  The type of the message.
	 * @param messages  The message data values.
	 */
	public void write(String protocol, int messageType, boolean[] messages);
	
	/**
	 * Processes raw message data.
	 *
	 * @param protocol  The protocol type.
	 * @param bytes  The data.
	 * @param write  The direction flag.
	 */
	public void write(String protocol, byte[] bytes, boolean write);
	
	/**
	 * Writes a label.
	 */
	public void writeLabel(String protocol, int keyMapping, String description);

	/**
	 * Writes a value.
	 */
	public void writeValue(String protocol, int keyMapping, String description);
	
	/**
	 * Writes a description.
	 * 
	 * @param description  The description.
	 */
	public void write(String description);
		
	/**
	 * Writes a data block.
	 */
	public void write(String clientIdent, byte[] data, String compressionType, String title, String cookieString, boolean[] value);
	
	/**
	 * Writes a set of values.
	 */
	public void write(String clientIdent, String title, String cookieString, int[] codes, String[] names, String[] values, String[] types);
	
	/**
	 * Writes a pair of values.
	 */	
	public void write(String clientIdent, String title);
}
