/*
 * Callback interface that receives a report: errors and warnings by index, a code, leveled info,
 * keyed text and named values, record fields in text or binary form, record starts and counts,
 * named lists and timed data blocks.
 */
package ElteTo;

public interface ReportSink {
  void reportError(int index, String message);

  void reportWarning(int index, String message);

  void reportCode(int code);

  void reportInfo(int level, String message);

  void setTextValue(String key, String value);

  void setNamedValue(String key, String value);

  void addRecordField(String key, String name, String type, String value);

  void addRecordFieldFlagged(String key, String name, String type, String value,
                             String extra, boolean selected);

  void addBinaryField(String key, String type, String encoding, byte[] data);

  void addBinaryRecord(byte[] data, String name, String type, String encoding,
                       boolean[] selected);

  void beginRecord(String key);

  void setRecordCount(int count);

  void addNamedList(String key, String[] names, String type, boolean[] selected);

  void addTimedBlock(int startTime, long duration, int id, byte[] data);
}
