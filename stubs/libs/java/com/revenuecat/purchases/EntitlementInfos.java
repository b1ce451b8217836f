// Stand-in for RevenueCat's EntitlementInfos: entitlements by identifier.
package com.revenuecat.purchases;

import java.util.HashMap;
import java.util.Map;

public final class EntitlementInfos {
    private final Map<String, EntitlementInfo> all = new HashMap<>();

    EntitlementInfos(String[] activeEntitlements) {
        for (String identifier : activeEntitlements) {
            all.put(identifier, new EntitlementInfo());
        }
    }

    /** The entitlement with this identifier, or null when there is none. */
    public EntitlementInfo get(String identifier) {
        return all.get(identifier);
    }
}
