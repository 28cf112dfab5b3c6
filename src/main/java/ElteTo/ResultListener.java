/*
 * Declares the callbacks through which output is dispatched: records with flag arrays, a status
 * code with error text, blobs, text and binary fields, raw records and messages.
 */
package ElteTo;

/**
 * Callbacks used for dispatching output.
 */
public interface ResultListener
{
    public void onRecord(String select, String operation, boolean[] values);

    public void onStatus(int rc, String errors);

    public void onBlob(String type, byte[] data);

    public void onField(String id, String select, String operation, String preferences);

    public void onBinaryField(String id, String select, String operation, byte[] preferences);

    public void onRawRecord(byte[] data, String schema, String objectId, String operation, boolean[] fields);

    public void onMessage(String message);
}
