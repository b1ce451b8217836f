/*
 * Shows the web registration page in a WebView with back, forward, reload and return-to-Registro
 * buttons, plus a state panel and a linear progress bar. webViewClient flips
 * webViewModel.pageLoading around each load, whose observer shows or hides the bar, and after
 * every finished page it runs webViewModel.script. The activity-scoped MainViewModel supplies the
 * course list, which hides the state panel and is handed to page scripts as the Udeapp interface.
 * It also supplies the connectivity flag, which triggers a snackbar whenever it is not true.
 */
package com.jalvivia.udege.ui.registro

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.main.MainViewModel
import com.jalvivia.udege.ui.webview.WebViewFragment
import navigation.NavigationHost
import app.registro.NrcBridge
import app.wiring.FragmentUpdater

class SfpregwFragment : WebViewFragment() {

    /**
     * pageLoading is true from onPageStarted until onPageFinished; the pageLoading observer shows
     * the progress indicator on true and hides it otherwise.
     */
    val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            // The loading flag is cleared before the script runs. A null view skips the script,
            // and the script's result is discarded because no callback is given.
            webViewModel.pageLoading.value = false
            // reg/script.js runs on every loaded page; it reads the NRCs through NrcBridge.
            view?.evaluateJavascript(webViewModel.script, null)
        }

        // Like onPageFinished, this reads webViewModel, which is assigned only in onAttach, so no
        // page may load before then.
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            webViewModel.pageLoading.value = true
        }
    }

    override fun getScreenName(): String
        = SfpregwFragment::class.java.simpleName

    lateinit var host: NavigationHost

    lateinit var mainViewModel: MainViewModel
    lateinit var webViewModel: ScriptViewModel

    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var stateLayout: NestedScrollView
    lateinit var stateIcon: ImageView
    lateinit var stateHeadline: TextView
    lateinit var stateMessage: TextView
    lateinit var progressIndicator: LinearProgressIndicator


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails with ClassCastException if the activity does not implement NavigationHost.
        host = requireActivity() as NavigationHost

        val activity = requireActivity()
        mainViewModel = ViewModelProvider(
            activity,
            MainViewModel.MainViewModelFactory(activity.application)
        )[MainViewModel::class.java]

        val fragment = this
        webViewModel = ViewModelProvider(
            fragment,
            ScriptViewModel.Factory(activity.application)
        )[ScriptViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.registro_web_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // find views
        coordinatorLayout = view.findViewById(R.id.fragment_coordinator_layout)
        stateLayout = view.findViewById(R.id.state_layout)
        stateIcon = view.findViewById(R.id.state_icon)
        stateHeadline = view.findViewById(R.id.state_headline)
        stateMessage = view.findViewById(R.id.state_message)
        progressIndicator = view.findViewById(R.id.fragment_update_progress)

        // navigation buttons
        view.findViewById<View>(R.id.web_navigate_back).apply {
            setOnClickListener {
                // The can-go checks make each button do nothing at either end of the history.
                if (webView.canGoBack()) webView.goBack()
            }
        }
        view.findViewById<View>(R.id.web_action).apply {
            setOnClickListener {
                if (webView.canGoForward()) webView.goForward()
            }
        }
        view.findViewById<View>(R.id.registro_web_refresh).apply {
            setOnClickListener {
                webView.reload()
            }
        }
        view.findViewById<View>(R.id.registro_web_registrar).apply {
            setOnClickListener {
                // A new RegistroFragment is created on every tap rather than reusing an earlier
                // one.
                host.navigateTo(RegistroFragment())
            }
        }

        // webview
        // - web view client
        webView.webViewClient = webViewClient
        // - web view scripts
        webViewModel.scriptLoaded = savedInstanceState == null

        // wiring the views to events
        // - course list observer
        mainViewModel.courseList.observe(
            viewLifecycleOwner,
            ::onCourseListChanged
        )

        // - page loading observer
        webViewModel.pageLoading.observe(viewLifecycleOwner) { loading ->
            if (loading == true) {
                progressIndicator.show()
            } else {
                progressIndicator.hide()
            }
        }

        // - network connectivity observer
        mainViewModel.networkAvailable.observe(viewLifecycleOwner) { available ->
            if (available != true) {
                // Runs for each value that is not true, null included. LiveData also delivers a
                // value that is already set when observing starts, so opening this screen offline
                // shows the snackbar at once.
                Snackbar.make(coordinatorLayout, R.string.sb_disconnected, Snackbar.LENGTH_SHORT).show()
            }
        }
        // - offline panel, and the registration page loaded once connected
        mainViewModel.networkAvailable.observe(viewLifecycleOwner, FragmentUpdater(this, 0))
    }

    private fun onCourseListChanged(courseList: List<String>?) {
        // A null list, as after logout or before subjects load, shows the state panel over the
        // page. A newly added interface becomes visible to page JavaScript only after the next
        // page load.
        stateLayout.visibility = if (courseList == null) View.VISIBLE else View.GONE
        // The page script reads the form's NRCs as Udeapp.getNrc(i).
        if (courseList != null) webView.addJavascriptInterface(NrcBridge(courseList), "Udeapp")
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
