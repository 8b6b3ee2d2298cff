/*
 * Ties a new lock object to its owner; each create call returns a distinct object.
 */
package prirono;

/**
 * A lock object owned by the one that creates it.
 */
public final class Monitor {
    private final Object owner;

    private Monitor(final Object owner) {
        this.owner = owner;
    }

    public static Monitor create(final Object owner) {
        return new Monitor(owner);
    }
}
