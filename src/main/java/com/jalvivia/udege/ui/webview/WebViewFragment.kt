/*
 * Shared WebView setup for page screens. onViewCreated finds the WebView, turns on JavaScript and
 * records the night bits of uiMode. When the platform supports force dark, it sets force dark on
 * or off to match; otherwise nightVariant stays true so a subclass can load a night page instead.
 * onResume and onPause register and clear this fragment as the activity's web host, so the
 * activity must implement NavigationHost.
 */
package com.jalvivia.udege.ui.webview

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import navigation.NavigationHost
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import web.WebViewHost

/**
 * Base of the screens that show a web page. The layout must hold a WebView with the id web_view.
 * While the screen is resumed it is the activity's web host, so Back walks its page history first.
 */
abstract class WebViewFragment : Fragment(), WebViewHost {

    /**
     * lateinit: set in onViewCreated, so a subclass may touch it only after super.onViewCreated
     * has run.
     */
    lateinit var webView: WebView

    /** True when the WebView cannot darken pages itself (no force dark), so night pages need the app's own night variant. */
    var nightVariant = false

    /** The night bits of the configuration's uiMode. */
    var uiMode = Configuration.UI_MODE_NIGHT_UNDEFINED

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.web_view)
        // The screens run page scripts (evaluateJavascript, javascript: URLs, the Udeapp interface).
        webView.settings.javaScriptEnabled = true
        // The mask keeps only the night bits and drops the device-type bits, so in a night
        // configuration uiMode becomes exactly UI_MODE_NIGHT_YES and the comparison below holds on
        // any device type.
        uiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        nightVariant = !WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)
        if (!nightVariant) {
            WebSettingsCompat.setForceDark(webView.settings,
                    if (uiMode == Configuration.UI_MODE_NIGHT_YES) WebSettingsCompat.FORCE_DARK_ON else WebSettingsCompat.FORCE_DARK_OFF)
        }
    }

    override fun onResume() {
        super.onResume()
        (requireActivity() as NavigationHost).setWebViewHost(this)
    }

    override fun onPause() {
        super.onPause()
        (requireActivity() as NavigationHost).clearWebView()
    }
}
