/*
 * Declares write callbacks for markers, key-value pairs, tables, flags, strings, blobs and end
 * markers. It fixes only the signatures, so call order and output format are up to each
 * implementer.
 */
package ElteTo;

public interface ColumnWriterSink {
  void writeMarker(String title);
  void writePair(String key,String value);
  void writeTable(String a,String des,String b,int[] meta,String[] keys,String[] values,String[] queries);
  void writeBoolean(String key,boolean flag);
  void writeBooleans(String key,boolean[] flags);
  void writeBlob(String key,byte[] data,String b,String items,String a,boolean[] meta);
  void writeString(String key,int count,String value);
  void writeTriple(String a,int b,String c,String d);
  void writeBooleanArray(String a,int b,boolean[] data);
  void writeLongBlob(String key,long length,byte[] data);
  void writeEnd(String key);
  void writeNamedString(String key,int count,String value);
  void writeIndexedString(String key,int length,String value);

}
