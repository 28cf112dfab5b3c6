/*
 * Receives document bytes by type, entity field and sequence, a primary-flag variant, and error
 * reports.
 */
package ElteTo;

public interface DocumentWriter {
  void saveDocument(byte[] buffer, String type, String entityField, String seq, int offset,
      int length);

  void saveDocumentFlag(byte[] buffer, String type, String entityField, String seq,
      boolean markPrimary);

  void reportError(int code, String message, String detail);
}
