/*
 * Callback interface for session events: connect, disconnect, errors, entries, progress, log
 * lines, transfer start, details and end, server authentication and status, each delivered as raw
 * codes and strings.
 */
package ElteTo;

public interface SessionEventListener
{
  void onConnected(int arg0, String arg1);
  
  void onEntry(String arg0, int arg1, String arg2);
  
  void onDisconnected(int arg0, String arg1);
  
  void onError(int arg0, String arg1);
  
  void onProgress(String arg0, int arg1);
  
  void onLog(int arg0, String arg1, String arg2);
  
  void onTransferDetails(String arg0, int arg1, String arg2, int arg3, String arg4, int[] arg5);
  
  void onTransferStart(String arg0, int arg1, String arg2, int arg3, String arg4);
  
  void onTransferEnd(String arg0, int arg1, String arg2, int arg3, String arg4, int arg5, int arg6);
  
  /**
   * Every callback returns void, so array parameters such as this boolean[] are the only channel
   * an implementer has for handing values back.
   */
  void onServerAuthentication(byte[] arg0, String arg1, String arg2, String arg3, boolean[] arg4);
  
  void onStatus(String arg0);
  
}
