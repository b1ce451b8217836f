/*
 * Lists the surveys with pull-to-refresh, a progress bar and a state panel that stands in for the
 * list when there is nothing to show or loading failed. onAttach fetches an activity-scoped
 * MainViewModel and a fragment-scoped SurveysViewModel; onViewCreated binds the views, publishes
 * the toolbar and title through MainViewModel, and builds the adapter over the model's survey
 * collection. The model's live data then drives the spinners, the list-or-state switch and the
 * snackbars. Swipe, menu and navigation events all go through refresh, which reaches the model
 * only while it reports connected. onResume refreshes once after MainViewModel.surveyOpened has
 * been set.
 */
package com.jalvivia.udege.ui.encuestas

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import com.jalvivia.udege.ui.main.MainViewModel
import navigation.NavigationHost
import app.ui.survey.SurveyAdapter
import app.ui.survey.SurveysViewModel

class EncuestasFragment : Fragment() {

    lateinit var mainViewModel: MainViewModel
    lateinit var viewModel: SurveysViewModel

    lateinit var rootView: View
    lateinit var progressIndicator: LinearProgressIndicator

    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    lateinit var stateLayout: NestedScrollView
    lateinit var stateIcon: ImageView
    lateinit var stateHeadline: TextView
    lateinit var stateMessage: TextView

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: SurveyAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Activity-scoped view model: reuse the stored instance or create and store a new one
        val mainFactory: ViewModelProvider.Factory = MainViewModel.MainViewModelFactory(requireActivity().application)
        val owner = requireActivity()
        val activityStore = owner.viewModelStore
        val mainName = MainViewModel::class.java.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val mainKey = "androidx.lifecycle.ViewModelProvider.DefaultKey:$mainName"
        val mainModel = ViewModelProvider(activityStore, mainFactory).get(mainKey, MainViewModel::class.java)
        mainViewModel = mainModel

        // Fragment-scoped view model from the default factory, looked up the same way
        val store = viewModelStore
        // Unlike the activity model, this one comes from the fragment's default factory rather
        // than a custom one.
        val defaultFactory: ViewModelProvider.Factory = defaultViewModelProviderFactory
        val surveysName = SurveysViewModel::class.java.canonicalName
            ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val surveysKey = "androidx.lifecycle.ViewModelProvider.DefaultKey:$surveysName"
        val surveysModel = ViewModelProvider(store, defaultFactory).get(surveysKey, SurveysViewModel::class.java)
        viewModel = surveysModel
    }

    /**
     * Called only because setHasOptionsMenu(true) is set in onViewCreated.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.encuestas, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.encuestas_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        rootView = view

        // Set Toolbar
        val toolbar = view.findViewById<MaterialToolbar>(R.id.fragment_toolbar)
        // The toolbar view and title go through the activity-scoped model instead of being
        // installed here.
        mainViewModel.toolbar.setValue(toolbar)
        mainViewModel.title.setValue("Encuestas")

        progressIndicator = view.findViewById(R.id.fragment_update_progress)

        stateLayout = view.findViewById(R.id.state_layout)
        stateIcon = view.findViewById(R.id.state_icon)
        stateHeadline = view.findViewById(R.id.state_headline)
        stateMessage = view.findViewById(R.id.state_message)

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        // Resolve the accent color for the refresh spinner
        val array = view.context.obtainStyledAttributes(TypedValue().data, intArrayOf(R.attr.colorAccent))
        // Falls back to 0, a transparent color, if the attribute does not resolve; the array must
        // be recycled after reading.
        val color = array.getColor(0, 0)
        array.recycle()
        swipeRefreshLayout.setColorSchemeColors(color)
        swipeRefreshLayout.setProgressBackgroundColorSchemeColor(ResourcesCompat.getColor(resources, R.color.swipe_background_color, null))
        // A swipe while offline relies on refresh to stop the spinner, since no sync will.
        swipeRefreshLayout.setOnRefreshListener { refresh(false) }

        // Recycler View Layout
        recyclerView = view.findViewById(R.id.encuestas_recyclerView)
        val verticalLayoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.layoutManager = verticalLayoutManager
        recyclerView.setHasFixedSize(true)

        // The adapter gets the model's surveys collection itself; changes to it reach the list
        // through surveyEvent below.
        adapter = SurveyAdapter(viewModel, requireActivity() as NavigationHost, viewModel.surveys)
        recyclerView.adapter = adapter

        // Observers
        viewModel.busy.observe(viewLifecycleOwner) { busy ->
            progressIndicator.visibility = if (busy) View.VISIBLE else View.GONE
        }
        // The swipe spinner follows syncing, so it stops when the model's sync ends.
        viewModel.syncing.observe(viewLifecycleOwner, swipeRefreshLayout::setRefreshing)
        // Code 0 (surveys read) shows the list and hides the state layout; 1 (none) and -2 (error)
        // show the matching state instead.
        viewModel.state.observe(viewLifecycleOwner) { code ->
            val hasData = code == 0.toByte()
            stateLayout.visibility = if (hasData) View.GONE else View.VISIBLE
            recyclerView.visibility = if (hasData) View.VISIBLE else View.GONE
            if (code == 1.toByte()) showState(R.drawable.info_vector, getString(R.string.encuestas_state_empty_headline), getString(R.string.encuestas_state_empty_message))
            else if (!hasData) showState(R.drawable.stop_vector, getString(R.string.state_error_connection_headline), getString(R.string.encuestas_state_error_message))
        }
        // Rebinds every row, since the event does not say which surveys changed.
        viewModel.surveyEvent.observe(viewLifecycleOwner) { adapter.notifyDataSetChanged() }
        // The task's navigation event tells of an expired session: the background sign-in starts
        // again first.
        viewModel.navigateEvent.observe(viewLifecycleOwner) { event ->
            if (event.pending) {
                event.pending = false
                mainViewModel.checkSession()
            }
        }
        // Unlike the observer above, this one ignores pending, so it refreshes on each delivery,
        // including the replay of the last value when a new view starts observing.
        viewModel.navigateEvent.observe(viewLifecycleOwner) { refresh(false) }
        viewModel.messageEvent.observe(viewLifecycleOwner) { message ->
            if (message.pending) {
                message.pending = false
                Snackbar.make(rootView, R.string.encuestas_state_error_message, Snackbar.LENGTH_SHORT).show()
            }
        }
        // Connection changes go to the model; refresh and onResume decide with its connected flag.
        mainViewModel.networkAvailable.observe(viewLifecycleOwner, viewModel::onConnectionChanged)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.refresh -> refresh(false)
        }
        // Reports every item as handled, including ones the when does not match.
        return true
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset before acting so one change is handled on one resume only. Without
        // connected, no refresh starts and hasError is set instead.
        if (mainViewModel.surveyOpened) {
            mainViewModel.surveyOpened = false
            if (viewModel.connected) {
                viewModel.refresh(false)
            } else {
                // No refresh starts here, so the error flag is what records the missed update.
                viewModel.hasError = true
                Snackbar.make(rootView, R.string.sb_connection_lost, Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    override fun getScreenName(): String {
        return "EncuestasFragment"
    }

    /**
     * force is passed on only when connected is true. Otherwise the swipe spinner is stopped here,
     * since no sync will stop it. Every caller in this class passes false.
     */
    fun refresh(force: Boolean) {
        if (viewModel.connected) {
            viewModel.refresh(force)
        } else {
            swipeRefreshLayout.isRefreshing = false
            Snackbar.make(rootView, R.string.sb_disconnected, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Besides setting the icon and texts, this also shows the panel and hides the list, so a
     * direct call works without the state observer.
     */
    fun showState(iconRes: Int, headline: String, message: String) {
        stateIcon.setImageDrawable(AppCompatResources.getDrawable(stateIcon.context, iconRes))
        stateHeadline.text = headline
        stateMessage.text = message
        stateLayout.visibility = View.VISIBLE
        recyclerView.visibility = View.GONE
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
