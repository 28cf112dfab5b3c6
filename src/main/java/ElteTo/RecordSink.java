/*
 * Declares calls that put named strings, typed text, byte arrays, integers, labels, size values
 * and string arrays with flags into a record, adding to the calls of BaseRecordWriter.
 * Implementations decide how each value is stored.
 */
package ElteTo;

public interface RecordSink
    extends BaseRecordWriter {
    public void putString(String name, String value);

    public void putBytes(String name, String type, String value, byte[] data);

    public void putText(String name, String type, String value, String text);

    public void putIntText(int index, String text);

    public void putIntName(int index, String name);

    public void putInt(int value);

    public void putIntLabel(int index, String label);

    public void putPair(String name, String value);

    public void putFlagged(String name, String type, String value, String text, String detail, boolean flag);

    public void putSize(int size);

    public void putLongBytes(int index, long value, int length, byte[] data);

    public void putArray(String name, String[] values, String type, boolean[] flags);
}
