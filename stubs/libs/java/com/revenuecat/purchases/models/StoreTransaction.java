// Stand-in for RevenueCat's StoreTransaction: a completed purchase (the callers read nothing of it).
package com.revenuecat.purchases.models;

public final class StoreTransaction {
}
