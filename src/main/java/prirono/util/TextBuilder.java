/*
 * Wraps a StringBuilder so that text code can write through the TextSink interface and also read,
 * trim and clear what it wrote.
 */
package prirono.util;

/**
 * A growable text buffer that is also a TextSink.
 */
public final class TextBuilder implements TextSink {
    private final StringBuilder text;

    public TextBuilder() {
        this.text = new StringBuilder();
    }

    public TextBuilder(final int capacity) {
        this.text = new StringBuilder(capacity);
    }

    @Override
    public TextBuilder append(final String value) {
        this.text.append(value);
        return this;
    }

    /**
     * Goes through StringBuilder.append, so null writes "null". String arguments pick
     * append(String) at compile time.
     */
    public TextBuilder append(final Object value) {
        this.text.append(value);
        return this;
    }

    public TextBuilder append(final char ch) {
        this.text.append(ch);
        return this;
    }

    @Override
    public TextBuilder put(final char ch) {
        return this.append(ch);
    }

    public int length() {
        return this.text.length();
    }

    public boolean isEmpty() {
        return this.text.length() == 0;
    }

    public char charAt(final int index) {
        return this.text.charAt(index);
    }

    public void setLength(final int length) {
        this.text.setLength(length);
    }

    public void clear() {
        // Keeps the capacity, so the builder can be reused without growing again.
        this.text.setLength(0);
    }

    @Override
    public String toString() {
        return this.text.toString();
    }
}
