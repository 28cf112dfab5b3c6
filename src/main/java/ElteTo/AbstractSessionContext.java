/*
 * Base for a session context whose subclasses supply the config connection, authenticator, reader
 * and writer streams and value extractor; getValue looks keys up through getConfig and yields null
 * when there is no config.
 */
package ElteTo;

public abstract class AbstractSessionContext 
{
	
	private SessionState state;

	public abstract boolean isReady();
	
	public Object getValue(String key) throws Exception
	{
		VaultConnection conf = getConfig(); 
		if (conf == null) {
			return null;
		} else  {
			return conf.lookupValue(key);
		}
	}
	
	public abstract VaultConnection getConfig();
	
	public abstract ConnectionAuthenticator getAuthenticator();
	
	public abstract RecordStream getReader();
	
	public abstract RecordStream getWriter();
	 
	public abstract ValueExtractor getSession();

	public SessionState getState()
	{
		return state;
	}
	
	public void setState(SessionState s) 
	{
		state = s;
	}
}
