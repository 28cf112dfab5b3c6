package ElteTo;

import java.util.Hashtable;

class SshRequestFormats extends SshBase {
	/**
	 * Maps "request:field" to the field layout of that channel request. Each entry repeats the
	 * layout of the entry before it and adds one field, so a field's position is its index in the
	 * list.
	 */
	private static Hashtable formats = new Hashtable();
	public static String bytesToString(byte[] buffer) {
		return CoreUtil.toText(CoreUtil.decode(8, buffer));
	}
	public static byte[] stringToBytes(String str) {
		return CoreUtil.encode(8, CoreUtil.fromText(str));
	}
	/**
	 * Starts a new packet holding only the message type byte, with the write position just after
	 * that byte.
	 */
	public static SshPacket newMessage(byte pkt) {
		SshPacket packet = new SshPacket();
		packet.setLength(0);
		packet.setPosition(0);
		packet.writeByte(pkt);
		return packet;
	}
	static {
		MapUtil.put(formats, "pty-req:terminaltype", "%s");
		MapUtil.put(formats, "pty-req:terminalwidthcharacters", "%s,i");
		MapUtil.put(formats, "pty-req:terminalheightrows", "%s,i,i");
		MapUtil.put(formats, "pty-req:terminalwidthpixels", "%s,i,i,i");
		MapUtil.put(formats, "pty-req:terminalheightpixels", "%s,i,i,i,i");
		MapUtil.put(formats, "pty-req:terminalmodes", "%s,i,i,i,i,s");
		MapUtil.put(formats, "x11-req:singleconnection", "%f");
		MapUtil.put(formats, "x11-req:x11authprotocol", "%f,s");
		MapUtil.put(formats, "x11-req:x11authcookie", "%f,s,s");
		MapUtil.put(formats, "x11-req:x11screennumber", "%f,s,s,i");
		MapUtil.put(formats, "env:variablename", "%s");
		MapUtil.put(formats, "env:variablevalue", "%s,s");
		MapUtil.put(formats, "exec:command", "%s");
		MapUtil.put(formats, "exit-status:status", "%i");
		// The exit-signal fields run in order: signal name, core-dumped flag, error message, then
		// language.
		MapUtil.put(formats, "exit-signal:signalName", "%s");
		MapUtil.put(formats, "exit-signal:coreDumped", "%s,f");
		MapUtil.put(formats, "exit-signal:errorMessage", "%s,f,s");
		MapUtil.put(formats, "exit-signal:language", "%s,f,s,s");
		MapUtil.put(formats, "subsystem:subsystem", "%s");
		MapUtil.put(formats, "xon-xoff:clientcando", "%f");
		MapUtil.put(formats, "signal:signalname", "%s");
	}
}
