/*
 * Static helpers for SSH channel requests: text/byte conversion through DnsUtil, creation of a
 * packet that starts with a message type byte, and a table of field formats keyed as
 * request-type:field.
 */
package ElteTo;

import java.util.Hashtable;

class SshRequestFormats extends SshBase {
	/**
	 * Each key's format lists the request's fields from the first up to and including the named
	 * one. For example, pty-req:terminalheightrows is %s,i,i, one element longer than
	 * terminalwidthcharacters.
	 */
	private static Hashtable formats = new Hashtable();
	public static String bytesToString(byte[] buffer) {
		return DnsUtil.toText(DnsUtil.decode(8, buffer));
	}
	public static byte[] stringToBytes(String str) {
		return DnsUtil.encode(8, DnsUtil.fromText(str));
	}
	public static SshPacket newMessage(byte pkt) {
		SshPacket packet = new SshPacket();
		// Length and position are zeroed so the type byte written next is the first byte of the
		// message.
		packet.setLength(0);
		packet.setPosition(0);
		packet.writeByte(pkt);
		return packet;
	}
	static {
		DnsUtil.put(formats, "pty-req:terminaltype", "%s");
		DnsUtil.put(formats, "pty-req:terminalwidthcharacters", "%s,i");
		DnsUtil.put(formats, "pty-req:terminalheightrows", "%s,i,i");
		DnsUtil.put(formats, "pty-req:terminalwidthpixels", "%s,i,i,i");
		DnsUtil.put(formats, "pty-req:terminalheightpixels", "%s,i,i,i,i");
		DnsUtil.put(formats, "pty-req:terminalmodes", "%s,i,i,i,i,s");
		DnsUtil.put(formats, "x11-req:singleconnection", "%f");
		DnsUtil.put(formats, "x11-req:x11authprotocol", "%f,s");
		DnsUtil.put(formats, "x11-req:x11authcookie", "%f,s,s");
		DnsUtil.put(formats, "x11-req:x11screennumber", "%f,s,s,i");
		DnsUtil.put(formats, "env:variablename", "%s");
		DnsUtil.put(formats, "env:variablevalue", "%s,s");
		DnsUtil.put(formats, "exec:command", "%s");
		DnsUtil.put(formats, "exit-status:status", "%i");
		DnsUtil.put(formats, "exit-signal:signalName", "%s");
		DnsUtil.put(formats, "exit-signal:coreDumped", "%s,f");
		DnsUtil.put(formats, "exit-signal:errorMessage", "%s,f,s");
		DnsUtil.put(formats, "exit-signal:language", "%s,f,s,s");
		DnsUtil.put(formats, "subsystem:subsystem", "%s");
		DnsUtil.put(formats, "xon-xoff:clientcando", "%f");
		DnsUtil.put(formats, "signal:signalname", "%s");
	}
}
