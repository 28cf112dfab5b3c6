/*
 * Wraps a DNS resolving engine and relays each of its report callbacks to an optional outer
 * ReportListener. The constructor builds the engine with this object as its listener, so engine
 * events pass through the log methods here before reaching the wrapped listener. resolve hands
 * host lookups to the engine. A checked DnsException from construction or resolution is rethrown
 * unchecked as EngineRuntimeException.
 */
package ElteTo;

public class EventForwarder2 implements ReportListener  {

	private DnsEngine engine = null;
    private ReportListener listener = null;

    public EventForwarder2() {
        this(null);
    }

    public EventForwarder2(ReportListener value) {
        this(value, null);
    }

    /**
     * When obj is null, this object is passed as the engine's second argument instead.
     */
    public EventForwarder2(ReportListener value, Object obj) {
        listener = value;

        try {
            // options are applied while the engine is flagged as initializing
            engine=new DnsEngine(this,obj==null?this:obj);
            // The initializing flag brackets the option setters: debug mode, caching and recursion
            // are all switched off while it is true, and it is cleared only after they succeed.
            engine.initializing=true;
            engine.setDebugMode(false);
            engine.setCacheEnabled(false);
            engine.setRecursive(false);
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
        engine.initializing=false;
    }

    /**
     * The checked DnsException is rethrown as an EngineRuntimeException, so callers of resolve need not
     * declare it.
     */
    public String resolve(String sHost) {
        try {
        	return engine.resolve(sHost);
        } catch (DnsException e) {
            throw new EngineRuntimeException(e);
        }
    }

    @Override
    public void logEntry(String arg1, String arg2, int arg3, String arg4) {
        // Each log method drops its event silently when no listener was supplied, as with the
        // no-argument constructor.
        if(listener != null)
            listener.logEntry(arg1, arg2, arg3, arg4);
    }

    @Override
    public void logTriple(String arg1, String arg2, String arg3) {
        if(listener != null)
            listener.logTriple(arg1, arg2, arg3);
    }

    @Override
    public void flush() {
        if(listener != null)
            listener.flush();
    }

    @Override
    public void logWarning(String arg1, String arg2, int arg3, String arg4) {
        if(listener != null)
            listener.logWarning(arg1, arg2, arg3, arg4);
    }

    @Override
    public void logError(int arg1, String arg2) {
        if(listener != null)
            listener.logError(arg1, arg2);
    }

    @Override
    public void logMessage(String arg1, String arg2) {
        if(listener != null)
            listener.logMessage(arg1, arg2);
    }

    @Override
    public void logRecord(String arg1, String arg2, String arg3, String arg4) {
        if(listener != null)
            listener.logRecord(arg1, arg2, arg3, arg4);
    }

    @Override
    public void logDetail(String arg1, String arg2, String arg3) {
        if(listener != null)
            listener.logDetail(arg1, arg2, arg3);
    }

    @Override
    public void logNotice(String arg1, String arg2, String arg3) {
        if(listener != null)
            listener.logNotice(arg1, arg2, arg3);
    }

    @Override
    public void logText(String arg1) {
        if(listener != null)
            listener.logText(arg1);
    }

    @Override
    public void logExtra(String arg1, String arg2, String arg3, String arg4) {
        if(listener != null)
            listener.logExtra(arg1, arg2, arg3, arg4);
    }

    @Override
    public void logFull(int arg1, String arg2, int arg3, String arg4, String arg5, String arg6, String arg7, int arg8) {
        if(listener != null)
            listener.logFull(arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8);
    }
}
