/*
 * Holds a check status and logs it at level 15 under finalize. A static switch shared by all
 * instances can be set, and finalize is final and empty.
 */
package prirono;

public abstract class ResourceGuard {
    private CheckStatus cs;
    private static boolean enabled = true;

    public final void logCheckStatus(String label) {
        if (cs == null) {
            Log.write(
                "checkstatus for " + label + " is null", 15,
                "finalize");
        } else {
            Log.writeValue(cs, "Value of checkstatus for " + label,
                15, "finalize");
        }
    }

    public static void setEnabled(boolean enable) {
        ResourceGuard.enabled   = enable;
    }

    @Override
    protected final void finalize() {
        // Intentionally empty.
    }
}
