/*
 * Decides at start-up whether ads run, from the RevenueCat customer info handed to it. onReceived
 * hides the banner layout and the paywall drawer item when an entitlement is active, and otherwise
 * calls MainActivity.initAds. onError records a PaywallException with the error's code and message
 * in Crashlytics, then starts ads the same way. The saved bundle is kept only to tell initAds
 * whether the activity is being recreated.
 */
package billing;

import android.os.Bundle;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.main.MainActivity;
import com.revenuecat.purchases.CustomerInfo;
import com.revenuecat.purchases.EntitlementInfo;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveCustomerInfoCallback;

import errors.PaywallException;

/**
 * The customer's entitlements at start: an active "no-ads" or "pro" entitlement hides the banner and
 * the paywall item; otherwise the ads start (the SDK is initialised only on a fresh start).
 */
public final class CustomerInfoCallback implements ReceiveCustomerInfoCallback
{
	public final MainActivity activity;
	public final Bundle savedInstanceState;

	public CustomerInfoCallback(MainActivity activity, Bundle savedInstanceState)
	{
		this.activity = activity;
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public void onReceived(CustomerInfo customerInfo)
	{
		// get yields null for an entitlement the customer lacks, so each one is null-checked
		// before isActive is asked.
		EntitlementInfo noAds = customerInfo.getEntitlements().get("no-ads");
		EntitlementInfo pro = customerInfo.getEntitlements().get("pro");
		if ((noAds != null && noAds.isActive()) || (pro != null && pro.isActive()))
		{
			activity.bannerLayout.setVisibility(View.GONE);
			activity.navMenu.findItem(R.id.nav_paywall).setVisible(false);
		}
		else
		{
			activity.initAds(savedInstanceState == null);
		}
	}

	@Override
	public void onError(PurchasesError error)
	{
		// The failure is reported, not thrown, and ads start anyway: a customer whose entitlements
		// cannot be read is treated as having none.
		FirebaseCrashlytics.getInstance().recordException(
				new PaywallException("Failed to get customer info - " + error.getCode() + ": " + error.getMessage()));
		activity.initAds(savedInstanceState == null);
	}
}
