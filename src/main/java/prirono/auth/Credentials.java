package prirono.auth;

/**
 * Authentication data a connection route carries; ConnectionRoute writes "/auth" when it has one.
 */
public final class Credentials {
}
