package ElteTo;

/**
 * <B>Internal use only</B><BR>
 * An interface implemented to receive notifications from the Protocol Engine.
 */
public interface ProtocolListener
{
    /**
     * Called to describe a simple state or status to a listener.
     * @param FlagMask One or more status flags.
     * @param Explanation A text describing the status.
     */
    public void onMessage (int FlagMask,String Explanation);

    /**
     * Called to report a warning to a listener.
     * @param ErrorCode An integer code describing the warning.
     * @param Explanation A text describing the warning.
     */
    public void onWarning (int ErrorCode,String Explanation);

    /**
     * Called to notify a listener of a numeric return code.
     * @param ReturnCode An integer return code.
     */
    public void onCode (int ReturnCode);

    /**
     * Called to notify a listener of additional information.
     */
    public void onDetail (int OtherCode,String Text);

    /**
     * Called to notify a listener of a name.
     * @param Directory A string containing a name.
     */
    public void onName (String Directory);

    /**
     * Called when text is emitted.
     * @param Directory A string containing a name.
     * @param Text The text.
     */
    public void onText (String Directory,String Text);

    /**
     * Called when data is emitted as bytes.
     * @param Directory A string containing a name.
     * @param Binary The bytes.
     */
    public void onBinary(String Directory,byte[] Binary);

    /**
     * Called when a record is encountered.
     * @param Name The name of the record.
     * @param TempName A second name of the record.
     * @param Type The type of the record.
     * @param Abstract The data of the record.
     */
    public void onRecord(String Name,String TempName,String Type,byte[] Abstract);

    /**
     * Called to inform the listener of a batch of data with its flags.
     */
    public void onBatch(byte[] Directory,String Name, String Type,String StatusCode,boolean[] Abstract);

    /**
     * Called to notify a listener of a count.
     * @param Count The count.
     */
    public void onCount(int Count);

    /**
     * Called to notify a listener of a chunk of data.
     * @param Mask Flags of the chunk.
     * @param Position The position of the chunk.
     * @param DataSize The size of the data.
     * @param Data The data.
     */
    public void onChunk(int Mask, long Position, int DataSize, byte[] Data);

}
