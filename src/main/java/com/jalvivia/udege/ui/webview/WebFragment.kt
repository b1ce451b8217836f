/*
 * Shows a page in a WebView with a progress indicator and a back control, and locks the host's
 * navigation drawer while it is shown. onAttach casts the activity to NavigationHost and creates a
 * fragment-scoped WebViewModel. onViewCreated sets up zoom and force-dark, observes the view
 * model's html LiveData, and then starts a PageLoader on a separate thread with the fragment
 * arguments. newInstance packs those arguments under the keys the loader receives.
 */
package com.jalvivia.udege.ui.webview

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProvider
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import app.schedule.events.SwitchObserver
import listeners.NavigateBackListener
import loader.PageLoader
import navigation.NavigationHost

class WebFragment : Fragment() {

    lateinit var host: NavigationHost
    lateinit var viewModel: WebViewModel
    lateinit var webView: WebView

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val owner = requireActivity()

        // Throws ClassCastException if the hosting activity does not implement NavigationHost.
        host = owner as NavigationHost

        val factory = WebViewModel.Factory(owner.application)
        viewModel = ViewModelProvider(this, factory)[WebViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.web_fragment, container, false)
    }

    /**
     * Suppresses the warnings for the deprecated force-dark calls below.
     */
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        host.setDrawerLocked(true)

        view.findViewById<View>(R.id.web_navigate_back).setOnClickListener(NavigateBackListener(this, 2))

        val updateProgress = view.findViewById<LinearProgressIndicator>(R.id.fragment_update_progress)

        webView = view.findViewById(R.id.web_view)

        webView.webViewClient = object : WebViewClient() {

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                // Called for every resource the page requests, so show runs many times during a
                // single load.
                updateProgress.show()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hides the indicator when the page reports it has finished loading.
                updateProgress.hide()
            }
        }

        webView.settings.apply {
            // Wide viewport together with overview mode lays the page out at its declared or wide
            // width and zooms out to fit the screen; pinch zoom stays on while the on-screen zoom
            // buttons are hidden.
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(true)
        }

        // Keeps only the night bits: NIGHT_YES gives 0x20, NIGHT_NO gives 0x10, and an undefined
        // mode gives 0, which matches neither branch below and leaves force-dark untouched.
        val uiModeMask = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        val featureForceDark = WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)

        if (featureForceDark) {
            when (uiModeMask) {
                Configuration.UI_MODE_NIGHT_NO  -> {
                    webView.settings.let {
                        WebSettingsCompat.setForceDark(it, WebSettingsCompat.FORCE_DARK_OFF)
                    }
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    webView.settings.let {
                        WebSettingsCompat.setForceDark(it, WebSettingsCompat.FORCE_DARK_ON)
                    }
                }
            }
        }

        viewModel.html.observe(viewLifecycleOwner, SwitchObserver(this, 4))

        // Loading runs on a new thread so it does not block the main thread; without arguments no
        // loader starts and nothing is loaded here.
        arguments?.let { args ->
            Thread(PageLoader(viewModel, args, uiModeMask, featureForceDark)).apply { start() }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(userId: Long, fileName: String?, nightVariant: Boolean): WebFragment {
            val fragment = WebFragment()

            val args = Bundle().apply {
                putLong("user_id", userId)
                putString("file_name", fileName)
                putBoolean("night_variant", nightVariant)
            }

            fragment.arguments = args

            return fragment
        }
    }

    override fun getScreenName(): String = "WebFragment"
}
