/*
 * Relays each ListSink callback to an optional wrapped sink, and does nothing when none was given.
 * The constructor also creates a ProtocolEngine bound to this object and clears its connection
 * settings. translate then passes text through that engine.
 */
package ElteTo;

public class ForwardingListener implements ListSink {
	private ProtocolEngine engine=null;
	private ListSink listener=null;
	public ForwardingListener() {
		this(null);
	}
	public ForwardingListener(ListSink listener) {
		this(listener,null);
	}
	public ForwardingListener(ListSink listener,Object user) {
		this.listener=listener;
		try {
			// The engine receives this object, plus the user object, or this object again when
			// user is null.
			engine = new ProtocolEngine(this,user==null?this:user);
			// The setters below run while initializing is true, and initializing is reset even when
			// one of them throws DnsException.
			engine.initializing=true;
			engine.setActive(false);
			engine.setHost("");
			engine.setPassword("");
			engine.setUser("");
			engine.setPort(0);
		} catch (DnsException e) {
		}
		// Because DnsException is caught above, this line always runs.
		engine.initializing=false;
	}
	public String translate (String text) {
		try {
			return engine.translate(text);
		} catch (DnsException e) {
			// The checked DnsException is rethrown unchecked, so callers of translate need no
			// throws clause.
			throw new EngineRuntimeException(e);
		}
	}
	@Override
	public void addFlags(int flags,boolean[] bools) {
		if(listener!=null) listener.addFlags(flags, bools);
	}
	@Override
	public void addCount(int code) {
		if(listener!=null) listener.addCount(code);
	}
	@Override
	public void addRowData(String owner, int rrclass, int rrtype,
			String sig, boolean[] bools) {
		if(listener!=null) listener.addRowData(owner, rrclass, rrtype, sig, bools);
	}
	@Override
	public void addNames(String[] values, boolean[] bools) {
		if(listener!=null) listener.addNames(values, bools);
	}
	@Override
	public void addBlock(byte[] bytes, String directive, long size, int info) {
		if(listener!=null) listener.addBlock(bytes, directive, size, info);
	}
	
}
