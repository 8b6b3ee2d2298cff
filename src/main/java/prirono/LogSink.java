/*
 * Takes log records one at a time through log and pushes out pending output through flush.
 */
package prirono;

public interface LogSink {


    void log(LogRecord p_rec);

    void flush();


}
