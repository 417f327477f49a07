package cn.dradaria.componentsdk;

/**
 * Counts the results handed to the caller; a payment in flight has none yet.
 */
final class ResultTracker {
    private static int delivered;

    static synchronized void onResultDelivered() {
        delivered++;
    }

    static synchronized int getDelivered() {
        return delivered;
    }
}
