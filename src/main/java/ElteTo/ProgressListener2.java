/*
 * Receives coded status messages and progress given as a position plus a percentage.
 */
package ElteTo;

public interface ProgressListener2 {
  void onStatus(int code, String message);

  void onProgress(long current, int percent);
}
