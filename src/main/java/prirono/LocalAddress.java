package prirono;

/**
 * The local address a route binds to; ConnectionRoute prints it after "/local:".
 */
public final class LocalAddress {
}
