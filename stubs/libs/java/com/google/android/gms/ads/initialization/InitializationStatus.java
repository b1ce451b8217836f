// Stand-in for Google Mobile Ads' InitializationStatus: the stand-in has no adapters to report.
package com.google.android.gms.ads.initialization;

/**
 * The library's interface declares getAdapterStatusMap(); this one declares no methods.
 */
public interface InitializationStatus {
}
