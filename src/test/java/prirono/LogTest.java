/*
 * Checks the logging path from Log's static calls and ConsoleLogger to the two console streams,
 * and how LogEntry reports time, causes and text. Before each test System.out and System.err are
 * swapped for buffers, and after it the saved streams are put back, so assertions read exactly
 * what was printed. An entry's level decides both whether it is printed and which stream it goes
 * to.
 */
package prirono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import prirono.util.xml.XmlNode;

public class LogTest {
    /**
     * Saved when JUnit builds the test object, which happens for every test, so restore puts back
     * the streams that were set before it.
     */
    private final PrintStream realOut = System.out;
    private final PrintStream realErr = System.err;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();

    @Before
    public void capture() {
        // Auto-flush makes each println reach the buffer before it is read.
        System.setOut(new PrintStream(this.out, true));
        System.setErr(new PrintStream(this.err, true));
    }

    @After
    public void restore() {
        System.setOut(this.realOut);
        System.setErr(this.realErr);
    }

    @Test
    public void logWritesReachTheConsole() {
        Log.write("plain line", 12, "HttpHeader");
        Log.writeValue(new IllegalStateException("boom"), "Value was bad", 5, "HttpHeader");
        new ResourceGuard() { }.logCheckStatus("socket");
        final String stdout = this.out.toString();
        // The time prefix varies, so it is matched as digits; level 12 prints as INFO and the
        // check status as DEBUG, both on stdout.
        assertTrue(stdout, stdout.matches("\\d+ INFO HttpHeader: plain line\n"
                + "\\d+ DEBUG finalize: checkstatus for socket is null\n"));
        // Level 5 prints as ERROR on stderr, with the exception appended after the message.
        assertTrue(this.err.toString(), this.err.toString().matches("\\d+ ERROR HttpHeader: "
                + "Value was bad: java.lang.IllegalStateException: boom\n"));
    }

    @Test
    public void consoleFiltersAndRoutesByLevel() {
        final LogContext context = new LogContext() {
            @Override
            public long getBaseTime() {
                return 1000;
            }

            @Override
            public boolean isAbsoluteTime() {
                return true;
            }
        };
        final ConsoleLogger console = new ConsoleLogger(new LogFormatter(),
                new XmlNode("console").setAttribute("maxloglevel", "12"));
        // Entry times are 1000 plus the level and the base time is 1000, so the printed time
        // equals the level; for example 1012 prints as 12.
        for (int level : new int[] {12, 13, 5, 6 | 0x400, 10 | 0x80}) {
            console.log(new LogEntry(context, 1000 + level, null, "s", "L" + level, null, null, level));
        }
        // NullLogRecord and ZeroLogRecord add nothing to either stream.
        console.log(new NullLogRecord());
        console.log(new ZeroLogRecord());
        // maxloglevel 12 keeps 12 and drops 13, yet 6|0x400 (1030) and 10|0x80 (138) pass as WARN,
        // so the limit is not compared with the raw int.
        assertEquals("12 INFO s: L12\n138 WARN s: L138\n", this.out.toString());
        // 1030 goes to stderr and 138 to stdout although both read WARN.
        assertEquals("5 ERROR s: L5\n1030 WARN s: L1030\n", this.err.toString());

        final ConsoleLogger quiet = new ConsoleLogger(new LogFormatter(),
                new XmlNode("console").setAttribute("nostdout", "true"));
        quiet.log(new LogEntry(context, 1000, null, "s", "hidden", null, null, 12));
        quiet.log(new LogEntry(context, 1000, null, "s", "shown", null, null, 3));
        assertEquals("12 INFO s: L12\n138 WARN s: L138\n", this.out.toString());
        assertTrue(this.err.toString().endsWith("0 ERROR s: shown\n"));
    }

    @Test
    public void entryDescribesAndAdjustsTime() {
        final LogContext relative = new LogContext() {
            @Override
            public long getBaseTime() {
                return 500;
            }

            @Override
            public boolean isAbsoluteTime() {
                return false;
            }
        };
        final Exception cause = new Exception("outer", new RuntimeException("inner"));
        final LogEntry entry = new LogEntry(relative, 7, null, "sub", cause, null, "f", 3);
        // For a relative context the base time is added to the argument: 1000 + 500 gives 1500.
        assertEquals(1500, entry.adjustedTime(1000));
        // describe walks the cause chain and joins each throwable with "; caused by ".
        assertEquals("java.lang.Exception: outer; caused by java.lang.RuntimeException: inner",
                entry.describe());
        entry.overrideMessage = "message";
        // Level 3 shows as ERROR, null fields leave empty slots between the commas, and the
        // override message follows on its own line.
        assertEquals("Entry=7,ERROR,,sub,,f," + cause + "\nmessage", entry.toString());
        final LogEntry empty = new LogEntry(relative, 7, null, null, null, null, null, 12);
        // With no payload, describe is empty while payload holds (null).
        assertEquals("", empty.describe());
        assertEquals("(null)", empty.payload);
    }
}
