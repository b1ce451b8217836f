// Stand-in for RevenueCat's CustomerInfo: the entitlements the stand-in Purchases holds active.
package com.revenuecat.purchases;

public final class CustomerInfo {
    private final EntitlementInfos entitlements;

    CustomerInfo(String[] activeEntitlements) {
        entitlements = new EntitlementInfos(activeEntitlements);
    }

    public EntitlementInfos getEntitlements() {
        return entitlements;
    }
}
