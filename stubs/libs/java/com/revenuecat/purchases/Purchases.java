// Stand-in for RevenueCat's Purchases SDK: answers unpaid. Payments can be made, no entitlement is
// active, there are no offerings and a purchase ends in an error, unless a test's own call
// (setActiveEntitlementsForTest, setOfferingsForTest) sets otherwise. Nothing leaves the device;
// callbacks come on the main thread, as from the library.
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.revenuecat.purchases.interfaces.Callback;
import com.revenuecat.purchases.interfaces.PurchaseCallback;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;
import com.revenuecat.purchases.interfaces.ReceiveOfferingsCallback;
import com.revenuecat.purchases.models.StoreTransaction;

import java.util.ArrayList;
import java.util.List;

public final class Purchases {
    private static Purchases sharedInstance;
    private static String[] activeEntitlements = {};
    private static Offerings offerings = new Offerings(null);

    private Purchases() {
    }

    /** The stand-in writes no logs. */
    public static void setDebugLogsEnabled(boolean enabled) {
    }

    /** Each configure starts unpaid again. */
    public static Purchases configure(PurchasesConfiguration configuration) {
        activeEntitlements = new String[0];
        offerings = new Offerings(null);
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        if (sharedInstance == null) {
            throw new IllegalStateException("Purchases is not configured");
        }
        return sharedInstance;
    }

    public static void canMakePayments(Context context, Callback<? super Boolean> callback) {
        // Always true without asking the store; the library checks the device's billing support.
        post(() -> callback.onReceived(true));
    }

    public void getCustomerInfo(ReceiveCustomerInfoCallback callback) {
        CustomerInfo info = new CustomerInfo(activeEntitlements);
        post(() -> callback.onReceived(info));
    }

    public void restorePurchases(ReceiveCustomerInfoCallback callback) {
        getCustomerInfo(callback);
    }

    public void getOfferings(ReceiveOfferingsCallback callback) {
        Offerings current = offerings;
        post(() -> callback.onReceived(current));
    }

    /** Ends in an error, or, once a test has made entitlements active, completes with them. */
    public void purchasePackage(Activity activity, Package packageToPurchase, PurchaseCallback callback) {
        // Activity and package are ignored: the outcome rests only on the test's entitlements,
        // where the library launches the store's purchase flow for that package.
        CustomerInfo info = new CustomerInfo(activeEntitlements);
        if (activeEntitlements.length == 0) {
            post(() -> callback.onError(new PurchasesError(PurchasesErrorCode.ProductNotAvailableForPurchaseError,
                    "The product is not available for purchase."), false));
        }
        else {
            post(() -> callback.onCompleted(new StoreTransaction(), info));
        }
    }

    /** Test hook: the entitlements that are active from now on (none given: none active). */
    public static void setActiveEntitlementsForTest(String... identifiers) {
        activeEntitlements = identifiers.clone();
    }

    /** Test hook: a current offering holding packages with these identifiers (none given: no offerings). */
    public static void setOfferingsForTest(String... packageIdentifiers) {
        List<Package> packages = new ArrayList<>();
        for (String identifier : packageIdentifiers) {
            packages.add(new Package(identifier));
        }
        offerings = new Offerings(packages.isEmpty() ? null : new Offering(packages));
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
