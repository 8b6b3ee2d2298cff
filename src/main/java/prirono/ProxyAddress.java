package prirono;

/**
 * The proxy a route connects through; ConnectionRoute prints it after "/proxytunnel:" or
 * "/httpproxy:".
 */
public final class ProxyAddress {
}
