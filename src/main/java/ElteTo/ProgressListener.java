/*
 * Callback contract for the progress of a transfer: status events, messages with or without a URL,
 * read and total counts, delivered data or text, completion, and chunks with their offset and
 * size.
 */
package ElteTo;

public interface ProgressListener {
   public void onEvent(int status);
   public void onMessage(int status, String message);
   public void onDetail(int status, String message, String url);
   public void onProgress(int status, long read, long total, int position);
   public void onData(byte[] data, String mimeType, String url, String cookies, boolean[] isCancel);
   public void onText(String path);
   public void onComplete(int status);
   public void onChunk(int status, long dataOffset, int dataSize, byte[] fileByte);
}
