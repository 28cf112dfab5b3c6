package ElteTo;

/**
 * A convenience base class which forwards transform events to a callback.
 */
public class CallbackForwarder implements ListSink
{
    // The transform engine
    private TransformEngine engine = null;
    // The callback
    private ListSink delegate = null;

    /**
     * Create a new instance with no callback.
     */
    public CallbackForwarder()
    {
        this(null);
    }

    /**
     * Create a new instance with the given callback. Set the callback to null for no callback.
     * 
     * @param callback Callback for capturing data.
     */
    public CallbackForwarder(ListSink callback)
    {
        this(callback, null);
    }

    /**
     * Create a new instance with callback callee passed in as extra parameter
     * 
     * @param callback Callback for capturing data
     * @param callee The calling object (optional)
     */
    public CallbackForwarder(ListSink callback, Object callee)
    {
        // The delegate may be null; every listener method below checks for it, and when it is
        // null, events are dropped.
        delegate = callback;
        try
        {
            // Callee defaults to this forwarder when none is given.
            engine = new TransformEngine(this, (callee != null ? callee : this));
            // The initializing flag is set while the configuration setters run and cleared
            // afterwards, even when configuration fails.
            engine.initializing = true;
            engine.setCStyleComments(false);
            engine.setSqlCommentPrefix("");
            engine.setDecimalFormat(3);
            engine.setTextFormat(0);
            engine.setTextQuoteChar("");
            engine.setBlobWrapperChar("");
            engine.setAllowEscapeChars(true);
            engine.setEscapedQuoteChar("");
            engine.setPeriodDecimalSeparator(true);
        }
        catch (DnsException ex)
        {
            // Configuration errors are ignored
        }
        // This line assumes the engine constructor succeeded. If the constructor itself threw,
        // engine is still null here.
        engine.initializing = false;
    }

    // ------------------------------------------------------------------------
    // IMPLEMENTATION
    // ------------------------------------------------------------------------

    /**
     * Run the engine on the given input.
     * 
     * @param xmlStr
     * @return the transformed text
     */
    public String transform(String xmlStr)
    {
        try
        {
            // Checked engine errors are wrapped in an unchecked exception, so callers of transform
            // need not declare them.
            return engine.transform(xmlStr);
        }
        catch (DnsException ex)
        {
            throw new EngineRuntimeException(ex);
        }
    }

    // ------------------------------------------------------------------------
    // ListSink IMPLEMENTATION
    // ------------------------------------------------------------------------

    @Override
    public void addFlags(int preference, boolean[] flags)
    {
        if (delegate != null)
        {
            delegate.addFlags(preference, flags);
        }
    }
    
    @Override
    public void addCount(int count)
    {
        if (delegate != null)
        {
            delegate.addCount(count);
        }
    }

    @Override
    public void addRowData(String name, int first, int last, String rangeType, boolean[] discreteValues)
    {
        if (delegate != null)
        {
            delegate.addRowData(name, first, last, rangeType, discreteValues);
        }
    }

    @Override
    public void addNames(String[] names, boolean[] valueExists)
    {
        if (delegate != null)
        {
            delegate.addNames(names, valueExists);
        }
    }

    @Override
    public void addBlock(byte[] bytes, String objectId, long objectVersion, int mimeType)
    {
        if (delegate != null)
        {
            delegate.addBlock(bytes, objectId, objectVersion, mimeType);
        }
    }

}
