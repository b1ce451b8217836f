/*
 * Hosts a web page inside the WebView from its WebViewFragment base and ties it to two view
 * models: a WebModeViewModel owned by this fragment and a MainViewModel shared through the
 * activity. onAttach obtains both view models, so they exist before onViewCreated needs them.
 * onViewCreated binds the views, sets up the WebView around the fragment's view model, and then
 * subscribes observers to that view model's LiveData and to the shared network state. Each
 * observer is built with this fragment and a number, and every lateinit view field is assigned
 * before the first observe call.
 */
package com.jalvivia.udege.ui.webmode

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.EventObserver
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.main.MainViewModel
import com.jalvivia.udege.ui.webview.WebViewFragment
import app.data.TaggedObserver
import app.ui.handlers.ObserverDispatcher
import observers.MenuUrlObserver
import observers.NetworkObserver
import observers.OfertaScriptObserver
import toggle.ToggleClickListener

class WebModeFragment: WebViewFragment() {

    lateinit var viewModel: WebModeViewModel
    lateinit var mainViewModel: MainViewModel
    lateinit var toggleButton: ImageView
    lateinit var progressBar: ProgressBar
    lateinit var stateIcon: ImageView
    lateinit var stateHeadline: TextView
    lateinit var stateMessage: TextView
    lateinit var stateLayout: View
    lateinit var loadingView: View
    lateinit var contentView: View

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val owner = requireActivity()

        val mainViewModelFactory = MainViewModel.MainViewModelFactory(owner.application)
        // Scoped to the activity, so other fragments of the same activity that ask this provider
        // get the same MainViewModel instance.
        mainViewModel = ViewModelProvider(owner, mainViewModelFactory)[MainViewModel::class.java]

        val factory = WebModeViewModel.Factory(owner.application)
        // Scoped to this fragment, so it lives as long as the fragment and is kept across
        // configuration changes, but is not shared with other fragments.
        viewModel = ViewModelProvider(this, factory)[WebModeViewModel::class.java]
    }

    /**
     * Crea la vista web
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.web_mode_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        toggleButton = view.findViewById(R.id.web_mode_toggle)
        toggleButton.setOnClickListener(ToggleClickListener(this))

        progressBar   = view.findViewById(R.id.web_progressBar)
        stateIcon     = view.findViewById(R.id.state_icon)
        stateHeadline = view.findViewById(R.id.state_headline)
        stateMessage  = view.findViewById(R.id.state_message)
        stateLayout   = view.findViewById(R.id.state_layout)
        // The progress bar shows while a page loads, over the hidden page.
        loadingView   = progressBar
        // contentView is the same WebView object, so anything that shows or hides contentView acts
        // on the page itself.
        contentView   = webView

        // Lets page scripts open windows, for example through window.open, without a user gesture.
        webView.settings.javaScriptCanOpenWindowsAutomatically = true

        // Exposes the view model to page JavaScript as the global object Udeapp; only its methods
        // marked with @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(viewModel, "Udeapp")

        webView.webViewClient = viewModel.client

        // With a chrome client installed, the super call returns false, so the WebView shows its
        // default dialog for alert calls.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return super.onJsAlert(view, url, message, result)
            }
        }

        // The night-mode script is injected only for the night variant with the UI in night mode.
        viewModel.nightModeInjection = nightVariant && uiMode == Configuration.UI_MODE_NIGHT_YES

        // These observers are bound to the view lifecycle, so they stop getting updates once the
        // view is destroyed and are added again on the next onViewCreated.
        viewModel.loading.observe(viewLifecycleOwner, EventObserver(this, 6))

        viewModel.menuUrl.observe(viewLifecycleOwner, MenuUrlObserver(this, 5))

        viewModel.menuResult.observe(viewLifecycleOwner, TaggedObserver(this, 4))

        viewModel.nightModeScript.observe(viewLifecycleOwner, ObserverDispatcher(this, 4))

        viewModel.ofertaScript.observe(viewLifecycleOwner, OfertaScriptObserver(this, 6))

        // Network availability comes from the activity-scoped view model, so this state is shared
        // beyond this fragment.
        mainViewModel.networkAvailable.observe(viewLifecycleOwner, NetworkObserver(this, 6))
    }

    companion object {
        const val DEFAULT_MODE = 0
        const val STATE = 0
    }

    override fun getScreenName(): String = "WebModeFragment"
}
