package ElteTo;

public class ForwardingListener implements EngineListener {
	private ProtocolEngine engine=null;
	private ProtocolCallback listener=null;
	public ForwardingListener() {
		this(null);
	}
	public ForwardingListener(ProtocolCallback listener) {
		this(listener,null);
	}
	/**
	 * A null user makes this listener serve as the engine's user object as well.
	 */
	public ForwardingListener(ProtocolCallback listener,Object user) {
		this.listener=listener;
		try {
			engine = new ProtocolEngine(this,user==null?this:user);
			// The setters below run while configuring is true, and configuring is reset even when
			// one of them throws DnsException.
			engine.configuring=true;
			engine.setActive(false);
			engine.setHost("");
			engine.setPassword("");
			engine.setUser("");
			engine.setPort(0);
		} catch (DnsException e) {
		}
		// If the ProtocolEngine constructor itself throws, engine is still null here and this line
		// throws NullPointerException.
		engine.configuring=false;
	}
	public String translate (String text) {
		try {
			return engine.translate(text);
		} catch (DnsException e) {
			// The checked DnsException is rethrown unchecked so callers need not declare it.
			throw new EngineRuntimeException(e);
		}
	}
	@Override
	public void notifyFlags(int flags,boolean[] bools) {
		// Each notification is dropped without error when no callback was given.
		if(listener!=null) listener.notifyFlags(flags, bools);
	}
	@Override
	public void notifyCode(int code) {
		if(listener!=null) listener.notifyCode(code);
	}
	@Override
	public void notifyRecord(String owner, int rrclass, int rrtype,
			String sig, boolean[] bools) {
		if(listener!=null) listener.notifyRecord(owner, rrclass, rrtype, sig, bools);
	}
	@Override
	public void notifyRows(String[] values, boolean[] bools) {
		if(listener!=null) listener.notifyRows(values, bools);
	}
	@Override
	public void notifyBlob(byte[] bytes, String directive, long size, int info) {
		if(listener!=null) listener.notifyBlob(bytes, directive, size, info);
	}
	
}
