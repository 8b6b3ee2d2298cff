/*
 * Guards conditions by throwing AssertionError with the given text; that is the same check under
 * another name.
 */
package prirono;

/**
 * Checks of conditions the code relies on; a failed check throws AssertionError.
 */
public final class Assert {
    private Assert() {
    }

    public static void check(final boolean condition, final String where) {
        if (!condition) {
            // Thrown directly, so the check runs whether or not the JVM has assertions turned on.
            throw new AssertionError(where);
        }
    }

    public static void that(final boolean condition, final String message) {
        check(condition, message);
    }
}
