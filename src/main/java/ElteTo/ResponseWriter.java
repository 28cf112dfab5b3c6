/*
 * Callback interface of fourteen methods, overloaded as handle, signal and reject, that an
 * implementer must supply; it declares signatures only and gives them no behavior.
 */
package ElteTo;

public interface ResponseWriter {
	void handle(int value, String version);
	void handle(String code, int status, String method);
	void signal(int code, String message);
	void handle(int name);
	void reject(int code, String reason);
	void handle(String name, String path);
	void handle(int error, String test, String method);
	void handle(String data, boolean[] file);
	void handle(String transferID, String size, String seq, String lastSeq, String data, boolean lastSeg);
	void handle(byte[] key, String server, String serial, String validCredEndDate, boolean[] crDateSched);
	void handle(String name);
	void signal(int name);
	void signal(String name, int status, String protocolID);
	void handle(int name, long action, int index, byte[] hash);
}
