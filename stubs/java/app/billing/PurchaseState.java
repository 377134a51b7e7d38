package app.billing;

/**
 * Stand-in for the app store's purchase state (Google Play Billing), which cannot be reached
 * here. It answers unpaid; nothing in the app, no setting and no start makes it paid.
 */
public final class PurchaseState {

    private static boolean purchased;

    private PurchaseState() {
    }

    /** True when the store reports the premium purchase. */
    public static boolean isPurchased() {
        return purchased;
    }
}
