// Stand-in for RevenueCat's EntitlementInfo: the stand-in only holds entitlements a test made active.
package com.revenuecat.purchases;

public final class EntitlementInfo {
    EntitlementInfo() {
    }

    public boolean isActive() {
        // Always true; the library reports whether the entitlement is currently active.
        return true;
    }
}
