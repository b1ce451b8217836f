/*
 * Callback through which OfferingsAdapter passes the tapped package on to be bought.
 */
package billing;

import com.revenuecat.purchases.Package;

/**
 * The activity that buys a package chosen on the paywall.
 */
public interface OfferingsHost
{
	void purchase(Package pkg);
}
