/*
 * Two write calls that return the sink, so writes can be chained.
 */
package prirono.util;

/**
 * Where header text is written: a TextBuilder, or an OutputBuffer through OutputBufferSink.
 */
public interface TextSink {
    TextSink append(String text);

    TextSink put(char ch);
}
