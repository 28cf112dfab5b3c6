package ElteTo;

/**
 * Callbacks for processing field values.
 */
public interface ValueListener
{
    public void onIntValue(int fieldId, String value);

    /**
     * The oid identifies which value the bytes belong to.
     */
    public void onBytes(String oid, byte[] bytes);
}
