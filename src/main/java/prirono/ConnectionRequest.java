package prirono;

/**
 * A request to connect, handed in by the caller. RouteFactory resolves its parts, or a single
 * request by its kind.
 */
public interface ConnectionRequest {
    /** The parts to resolve one by one, or null for a single request. */
    ConnectionRequest[] getSubRequests();

    /** The kind of a single request; 1024 connects directly. */
    int getKind();
}
