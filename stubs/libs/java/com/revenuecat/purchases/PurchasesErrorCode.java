// Stand-in for RevenueCat's PurchasesErrorCode: only the code the stand-in Purchases gives.
package com.revenuecat.purchases;

public enum PurchasesErrorCode {
    ProductNotAvailableForPurchaseError
}
