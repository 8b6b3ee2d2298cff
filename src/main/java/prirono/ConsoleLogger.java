/*
 * Writes formatted log records to the console. Each record that passes the level filter is
 * formatted into one shared buffer under a lock. It is then printed to standard output or standard
 * error, depending on its level and a flag bit. Options read at construction can silence standard
 * output and set the highest level written.
 */
package prirono;

import prirono.util.ConfigValues;
import prirono.util.TextBuilder;
import prirono.util.xml.XmlNodeView;

/**
 * LogSink implementation: logs entries to the STDOUT and STDERR streams
 **/
public final class ConsoleLogger implements LogSink {
    private final Monitor m_lock;
    private final TextBuilder m_buffer;
    private LogFormatState m_formatState;
    private final LogFormatter m_formatter;
    private boolean m_newline;
    private final boolean m_nostdout;
    /**
     * Records whose low seven flag bits exceed this are dropped; defaults to 100 when the option
     * is absent.
     */
    private final int m_maxloglevel;


    /**
     * Returns false when the formatter produces no text, so nothing is printed; otherwise the
     * buffer holds the text plus one trailing line feed.
     */
    private boolean formatRecord(final LogRecord rec) {
        this.m_buffer.clear();
        this.m_formatter.format(this.m_formatState, this.m_buffer, rec,
                0L);
        this.m_formatState.finish(this.m_buffer);
        boolean result;
        if (this.m_buffer.length() == 0) {
            result = false;
        } else {
            this.m_buffer.append('\n'); //just one newline
            result = true;
        }
        return result;
    }

    public ConsoleLogger(final LogFormatter formatter,
                         final XmlNodeView options) {
        this.m_lock = Monitor.create(this);
        this.m_buffer = new TextBuilder();
        this.m_formatState = LogFormatState.INITIAL;
        this.m_formatter = formatter;
        this.m_newline = !LogFormatState.PENDING_LINE;
        this.m_nostdout = ConfigValues.getBoolean(options, "nostdout",
                false);
        this.m_maxloglevel = ConfigValues.getInt(options, "maxloglevel",
                100);
    }


    @Override
    public void log(final LogRecord rec) {
        // The level is the low seven bits of the flags, 0 to 127; flags 138, for example, give
        // level 10.
        if ((rec.getFlags() & 0x7f) <= this.m_maxloglevel) {
            synchronized (this.m_lock) {
                this.resetLineState();
                if (this.formatRecord(rec)) {
                    // levels above 5 without the 0x400 flag go to stdout
                    if (((rec.getFlags() & 0x7f) > 5) && (((rec
                            .getFlags()) &
                            0x400)
                            != 1024)) {
                        // With nostdout set, records routed to standard output are discarded:
                        // flags 12 is dropped, while flags 1036, which carries 0x400, still goes
                        // to standard error.
                        if (!this.m_nostdout) {
                            System.out.print(this.m_buffer
                                    .toString());
                        }
                    } else {
                        // Standard output is flushed first so that earlier output appears before
                        // this error text.
                        System.out.flush();
                        System.err.print(this.m_buffer
                                .toString());
                        System.err.flush();
                    }
                }
            }
        }
    }

    @Override
    public void flush() {
        System.out.flush();
        System.err.flush();
    }

    public void resetLineState() {
        if (!this.m_newline) {
            this.m_newline = true;
        }
    }
}
