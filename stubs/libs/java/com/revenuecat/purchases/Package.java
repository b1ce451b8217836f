// Stand-in for RevenueCat's Package: a purchasable package, known by its identifier.
package com.revenuecat.purchases;

public final class Package {
    private final String identifier;

    Package(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}
