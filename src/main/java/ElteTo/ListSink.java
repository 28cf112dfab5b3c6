/*
 * Callback interface receiving flags, counts, row data, name lists and timed data blocks.
 */
package ElteTo;

public interface ListSink {
  void addFlags(int kind, boolean[] flags);

  void addCount(int count);

  void addRowData(String key, int sub, int rows, String name, boolean[] flags);

  void addNames(String[] names, boolean[] flags);

  void addBlock(byte[] data, String label, long time, int length);
}
