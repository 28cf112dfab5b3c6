/*
 * Forwards message, number and text callbacks to an optional delegate listener and drops them when
 * none is set. It also owns a TextEngine, created with itself as listener and output and prompting
 * off, which translateText uses.
 */
package ElteTo;

public class EventForwarder implements MessageListener
{
	private TextEngine engine;
	private MessageListener listener;
	
	public EventForwarder()
	{
		this(null);
	}
	
	public EventForwarder(MessageListener listener)
	{
		this(listener, null);
	}

	public EventForwarder(MessageListener listener, Object owner)
	{
		this.engine = null;
		this.listener = listener;
		try {
			engine = new TextEngine(this, (owner == null) ? this : owner);
			// The flag stays true while the engine is being configured and is cleared once
			// construction finishes.
			engine.initializing = true;
			engine.setOutputEnabled(false);
			engine.setPromptEnabled(false);
		} catch (DnsException ex) {
			// Engine errors are rethrown unchecked, so the constructors declare no exceptions.
			throw new EngineRuntimeException(ex);
		}
		engine.initializing = false;
	}

	public String translateText(String msg)
	{
		try {
			return engine.translate(msg);
		} catch (DnsException ex) {
			// Wraps the DnsException in an unchecked EngineRuntimeException.
			throw new EngineRuntimeException(ex);
		}
	}

	public void onMessage(int msgId, String parms)
	{
		if (listener != null) listener.onMessage(msgId, parms);
	}

	public void onNumber(long value, int base, int nsFlag, boolean signed[])
	{
		if (listener != null) listener.onNumber(value, base, nsFlag, signed);
	}

	public void onText(String msg)
	{
		if (listener != null) listener.onText(msg);
	}
}
