/*
 * Declares callbacks for emitting a document's parts: fields, file entries, counts, errors, binary
 * and text content, markers and positioned chunks.
 */
package ElteTo;

public interface DocumentCallback {
  void writeField(String name,int flags,String value);
  void writeFileEntry(String path,String name,boolean isDir,long size,String tag);
  void writeCount(int num);
  void writeNamedValue(int flags,String value);
  void writeError(int code,String msg);
  void writeBinary(byte[] data,String mime,String enc,String charset,boolean[] meta);
  void writeText(String data);
  void writeMarker(int count);
  void writeChunk(int offset,long pos,int len,byte[] chunk);
}
