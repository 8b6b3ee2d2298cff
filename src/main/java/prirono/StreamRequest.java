/*
 * Gives the StreamTarget whose path an HTTP request header uses.
 */
package prirono;

/**
 * A request for a stream, handed in by the caller; HttpRequestHeader.setPath takes its target.
 */
public interface StreamRequest {
    StreamTarget getTarget();
}
