package ElteTo;

/**
 * Forwards every engine event to an optional listener. With no listener, each notify method does
 * nothing and the event is dropped.
 */
public class EventForwarder2 implements EngineEvents  {

	private DnsEngine engine = null;
    private EngineListener listener = null;

    public EventForwarder2() {
        this(null);
    }

    public EventForwarder2(EngineListener value) {
        this(value, null);
    }

    public EventForwarder2(EngineListener value, Object obj) {
        listener = value;

        try {
            // options are applied while the engine is flagged as initializing
            engine=new DnsEngine(this,obj==null?this:obj);
            // The flag is raised before the option setters run so the engine sees them as part of
            // initialization.
            engine.initializing=true;
            engine.setDebugMode(false);
            engine.setCacheEnabled(false);
            engine.setRecursive(false);
        } catch (DnsException e) {
        }
        // This is cleared outside the try so the flag is reset even when one of the setters throws
        // a DnsException.
        engine.initializing=false;
    }

    /**
     * The checked DnsException is rethrown as a WrappedException, so callers of resolve need not
     * declare it.
     */
    public String resolve(String sHost) {
        try {
        	return engine.resolve(sHost);
        } catch (DnsException e) {
            throw new WrappedException(e);
        }
    }

    @Override
    public void notifyEvent(String arg1, String arg2, int arg3, String arg4) {
        // Every forwarding method below uses the same null check.
        if(listener != null)
            listener.notifyEvent(arg1, arg2, arg3, arg4);
    }

    @Override
    public void notifyWarning(String arg1, String arg2, String arg3) {
        if(listener != null)
            listener.notifyWarning(arg1, arg2, arg3);
    }

    @Override
    public void flush() {
        if(listener != null)
            listener.flush();
    }

    @Override
    public void notifyEntry(String arg1, String arg2, int arg3, String arg4) {
        if(listener != null)
            listener.notifyEntry(arg1, arg2, arg3, arg4);
    }

    @Override
    public void notifyCode(int arg1, String arg2) {
        if(listener != null)
            listener.notifyCode(arg1, arg2);
    }

    @Override
    public void notifyPair(String arg1, String arg2) {
        if(listener != null)
            listener.notifyPair(arg1, arg2);
    }

    @Override
    public void notifyRecord(String arg1, String arg2, String arg3, String arg4) {
        if(listener != null)
            listener.notifyRecord(arg1, arg2, arg3, arg4);
    }

    @Override
    public void notifyTriple(String arg1, String arg2, String arg3) {
        if(listener != null)
            listener.notifyTriple(arg1, arg2, arg3);
    }

    @Override
    public void notifyNamedTriple(String arg1, String arg2, String arg3) {
        if(listener != null)
            listener.notifyNamedTriple(arg1, arg2, arg3);
    }

    @Override
    public void notifyText(String arg1) {
        if(listener != null)
            listener.notifyText(arg1);
    }

    @Override
    public void notifyQuad(String arg1, String arg2, String arg3, String arg4) {
        if(listener != null)
            listener.notifyQuad(arg1, arg2, arg3, arg4);
    }

    @Override
    public void notifyFull(int arg1, String arg2, int arg3, String arg4, String arg5, String arg6, String arg7, int arg8) {
        if(listener != null)
            listener.notifyFull(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }
}
