/*
 * Adapts an IndentingWriter into a formatter that lays text out with CRLF line breaks and tab
 * indentation, and forwards the writer's messages to an optional listener. The printer passes
 * itself to the writer as its message sink, and also as its context unless another is given.
 */
package ElteTo;

public class PrettyPrinter
    implements OutputSink {
    private IndentingWriter writer = null;
    private OutputSink listener = null;

    public PrettyPrinter() {
        this(null);
    }

    public PrettyPrinter(OutputSink messageListener) {
        this(messageListener, null);
    }

    public PrettyPrinter(OutputSink messageListener, Object context) {
        this.listener = messageListener;
        try {
            this.writer = new IndentingWriter(this, context == null ? this : context);
            // Buffering stays on while the options are set and is turned off afterwards.
            this.writer.initializing = true;
            this.writer.setAutoFlush(false);
            this.writer.setNewline("\r\n");
            this.writer.setIndent("\t");
            this.writer.setPrefix("");
        }
        catch (DnsException dnsException) {
            // Writer setup failures surface as an unchecked EngineRuntimeException, so the
            // constructors declare no checked exception.
            throw new EngineRuntimeException(dnsException);
        }
        this.writer.initializing = false;
    }

    public String format(String text) {
        try {
            return this.writer.format(text);
        }
        catch (DnsException caughtException) {
            throw new EngineRuntimeException(caughtException);
        }
    }

    @Override
    public void report(int code, String message) {
        // Without a listener, reported messages are dropped.
        if (this.listener != null) {
            this.listener.report(code, message);
        }
    }
}
