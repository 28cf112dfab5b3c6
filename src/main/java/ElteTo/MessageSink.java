package ElteTo;

/**
 * Objects that are to receive messages, whether data alone or information plus data
 * implement MessageSink.
 */
public interface MessageSink {
	
	/**
	  * Process a property message.
	  *
	  * @param property The property.
	  * @param value The value.
	  */
	public void onProperty(String property, String value, String header1, String header2);
	
	/**
	  * Deliver a property message. A byte array contains the value of
	  * the property being delivered.
	  *
	  * @param property The property.
	  * @param type The property or value type.
	  * @param value The value.
	  */
	public void onPropertyData(String property, String type, String header1, byte[] value);

    /**
     * Deliver a status code.
     *
     * @param code The code.
     * @param statusCode The status code.
     */
    public void onStatus(int code, String statusCode);


    /**
     * Deliver a status code with a message.
     *
     * @param code The code.
     * @param statusCode The status code.
     * @param statusMsg The status message.
     */
    public void onStatusMessage(int code, String statusCode, String statusMsg);
}
