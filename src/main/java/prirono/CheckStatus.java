package prirono;

/**
 * The status a ResourceGuard logs in logCheckStatus.
 */
public final class CheckStatus {
}
