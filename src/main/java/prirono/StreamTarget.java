package prirono;

/**
 * What a StreamRequest asks for.
 */
public interface StreamTarget {
    /** The target as the path of an HTTP request line, for example "/video/1.ts". */
    String toPathString();
}
