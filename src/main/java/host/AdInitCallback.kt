/*
 * Singleton listener passed to the ads SDK's initialisation; its completion handler ignores the
 * status and does nothing.
 */
package host

import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/**
 * The ads SDK's start-up callback: nothing waits for it.
 */
object AdInitCallback : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
    }
}
