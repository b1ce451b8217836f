/*
 * Shows one survey page in a WebView and, once the page has loaded, injects a JavaScript asset
 * with the selected form's name filled in. onAttach fetches an activity-scoped MainViewModel and a
 * fragment-scoped SurveyViewModel, so it must run before onViewCreated reads them. onViewCreated
 * sets up the WebView, exposes the survey model to page scripts, and observes live data to load
 * URLs, show the progress bar and report a lost connection. The nested WebViewClient sets
 * pageLoading on page start and clears it on finish, schedules the night-mode injector while
 * resources load, and does the asset injection at most once while injectionEnabled stays true.
 */
package com.jalvivia.udege.ui.encuestas

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.survey.ChangeCallback
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.main.MainViewModel
import com.jalvivia.udege.ui.webview.WebViewFragment
import logging.Logger
import navigation.NavigationHost
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

/**
 * Web viewer for encuestas (surveys).
 * Builds on [WebViewFragment] and adds the survey script injection.
 */
class EncuestaFragment : WebViewFragment() {

    lateinit var viewModel: SurveyViewModel
    lateinit var mainViewModel: MainViewModel
    lateinit var listener: NavigationHost
    lateinit var progressIndicator: LinearProgressIndicator

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = requireActivity()
        // Throws ClassCastException if the host activity does not implement NavigationHost.
        listener = activity as NavigationHost
        val application = activity.application

        // Activity-scoped view model: reuse the stored instance or create and store a new one
        val mainFactory: ViewModelProvider.Factory = MainViewModel.MainViewModelFactory(application)
        val activityStore = activity.viewModelStore
        val mainName = MainViewModel::class.java.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        // The key matches the one ViewModelProvider.get(Class) builds, so a plain lookup of
        // MainViewModel on this activity returns the same shared instance.
        val mainKey = "androidx.lifecycle.ViewModelProvider.DefaultKey:$mainName"
        val mainModel = ViewModelProvider(activityStore, mainFactory).get(mainKey, MainViewModel::class.java)
        mainViewModel = mainModel

        // Fragment-scoped view model, looked up the same way
        val surveyFactory: ViewModelProvider.Factory = SurveyViewModel.SurveyViewModelFactory(application)
        // The fragment's own store, so this model lasts as long as the fragment rather than the
        // activity.
        val store = viewModelStore
        val surveyName = SurveyViewModel::class.java.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val surveyKey = "androidx.lifecycle.ViewModelProvider.DefaultKey:$surveyName"
        val surveyModel = ViewModelProvider(store, surveyFactory).get(surveyKey, SurveyViewModel::class.java)
        viewModel = surveyModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.web_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.web_navigate_back).setOnClickListener { listener.navigateBack() }
        (view.findViewById<View>(R.id.web_title) as TextView).text = getString(R.string.encuesta)

        progressIndicator = view.findViewById(R.id.fragment_update_progress)

        // Computed on each view creation; onLoadResource reads it to decide whether to schedule
        // the injector.
        viewModel.nightModeInjection = nightVariant && uiMode == Configuration.UI_MODE_NIGHT_YES

        // A form that carries its own script may open windows from JavaScript; the same null test
        // in onPageFinished then skips the asset injection.
        if (mainViewModel.selectedForm.script != null) {
            webView.settings.setJavaScriptCanOpenWindowsAutomatically(true)
        }

        webView.webViewClient = webViewClient

        // The override only defers to the default handling, which returns false and leaves the
        // alert to the WebView.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                return super.onJsAlert(view, url, message, result)
            }
        }
        // Page JavaScript reaches the survey model as window.Udeapp; only its @JavascriptInterface
        // methods are callable.
        webView.addJavascriptInterface(viewModel, "Udeapp")

        // Observers
        viewModel.injectedScript.observe(viewLifecycleOwner) { appUrl ->
            if (appUrl != null) {
                webView.loadUrl(appUrl)
                // Clearing the value stops a view created later from loading the same URL again
                // when LiveData replays it; the null check skips this cleared emission.
                viewModel.injectedScript.setValue(null)
            }
        }

        viewModel.pageLoading.observe(viewLifecycleOwner) { loading ->
            progressIndicator.visibility = if (loading) View.VISIBLE else View.GONE
        }

        // The first time the network is up, the survey page itself is loaded.
        mainViewModel.networkAvailable.observe(viewLifecycleOwner, ChangeCallback(this, 0))

        // LiveData hands over its current value on observe, so the snackbar shows right away if
        // the view is created offline.
        mainViewModel.networkAvailable.observe(viewLifecycleOwner) { connected ->
            if (!connected) {
                Snackbar.make(view, R.string.sb_connection_lost, Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Built with the fragment, but it reads the view models only inside callbacks, after onAttach
     * has set them.
     */
    val webViewClient: WebViewClient = object : WebViewClient() {

        override fun onLoadResource(view: WebView, url: String) {

            // Schedule the injector once survey resources are loading
            if (viewModel.nightModeInjection) {
                // The contains tests match anywhere in the URL, query included; for example, a URL
                // ending in /gupuweb.css qualifies.
                if (url.contains("sepencu") || url.contains("sepinie") || url.endsWith("gupuweb.css")) {
                    // stopped acts as a one-shot guard. Clearing it before posting means a burst
                    // of matching resources schedules the injector only once, 500 ms later, until
                    // stopped is set true again.
                    if (viewModel.injector.stopped) {
                        viewModel.injector.stopped = false
                        viewModel.handler.postDelayed(viewModel.injector, 500)
                    }
                }
            }

        }

        override fun onPageFinished(view: WebView, url: String) {
            // Inject survey information into the webView
            if (mainViewModel.selectedForm.script == null) {
                // injectionEnabled is cleared only after the asset has been read, so a failed read
                // leaves it set and the next page finish tries again.
                if (viewModel.injectionEnabled) {
                    val form = mainViewModel.selectedForm
                    var script = ""
                    try {
                        val input = viewModel.context.assets.open("encu/script.js")
                        val reader = BufferedReader(InputStreamReader(input, StandardCharsets.UTF_8))
                        var line: String?
                        val sb = StringBuilder()
                        // Each line gets a trailing newline, so the script ends with one even if
                        // the asset does not.
                        while (reader.readLine().also { line = it } != null) {
                            sb.append(line).append("\n")
                        }
                        reader.close()
                        script = sb.toString()
                        // Every occurrence of the placeholder is replaced with the escaped form
                        // name.
                        script = script.replace("encu_name", escapeJsString(form.name))
                        viewModel.injectionEnabled = false
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Logger.logError(e)
                    }
                    webView.loadUrl(script)
                }
            }
            // Runs on every page finish, whether or not anything was injected.
            viewModel.pageLoading.setValue(false)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            viewModel.pageLoading.setValue(true)
        }
    }

    private fun escapeJsString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            if (c.code < 128 && c.isLetterOrDigit()) {
                sb.append(c)
            } else {
                sb.append("\\u").append(Integer.toHexString(c.code).padStart(4, '0'))
            }
        }
        return sb.toString()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun getScreenName(): String {
        return "EncuestaFragment"
    }
}
