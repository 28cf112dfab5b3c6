/*
 * Logging callback interface with methods for plain text, warnings, debug and notice codes,
 * key/value pairs, flag arrays, timestamped procedure records, byte and blob payloads, and a
 * current message code. It declares two logText overloads: one with a severity and one without.
 */
package ElteTo;

public interface LogSink2 {

    /**
     * This overload takes a severity; the one-argument logText below takes the message alone.
     */
    public void logText( final int severity, final String message );

    public void logWarning( final String sourceSection, final int messageCode, final String message );

    public void logDebug( final int messageCode, final String sourceSection );

    public void setCode( int messageCode );

    public void logNotice( final int messageCode, final String message );

    public void logMessage( final String key, final String value );

    public void logDetail( final int messageCode, final String sourceSection, final String message );

    public void logFlags( String sender, boolean flags[] );

    public void logRecord( final String timeStamp, final String procedureName, final String lastVersionId, final String lastVersionLibrary, final String lastVersionOid, final boolean requestResponse );

    public void logBytes( byte output[], String localIp, String localParty, String remoteIp, boolean pidOnly[] );

    public void logText( final String message );

    public void logCode( int messageCode );

    public void logPair( String key, int n_params, String strParams );

    public void logBlob( int id, long prevId, int flags, byte data[] );
}
