/*
 * Shows a grade-report list with its average, driven by LiveData from BoletaViewModel.
 * BaseFragment calls initViewModel from onAttach, so viewModel is already set when onViewCreated
 * wires the observers. The swipe gesture and the refresh menu item both go through refreshData.
 * refreshData asks the view model to load only when the network is up and no load is running. The
 * menu can also open a stored HTML copy of the report for the session user, but only when that
 * file exists.
 */
package com.jalvivia.udege.ui.boleta

import app.ui.binding.BoletaAdapter
import app.ui.binding.DataObserver
import app.ui.binding.FragmentObserver
import app.wiring.FragmentUpdater
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.BaseFragment
import com.jalvivia.udege.ui.webview.WebFragment
import app.session.AppState
import model.BoletaItem
import app.ui.BaseViewModel
import java.io.File

/**
 * Displays the grade report list and its average.
 */
class BoletaFragment : BaseFragment() {

    lateinit var viewModel: BoletaViewModel
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var average: TextView

    override fun getScreenName(): String
        = BoletaFragment::class.java.simpleName

    override val layoutId: Int
        get() = R.layout.boleta_fragment

    /**
     * BaseFragment reads this in its own onViewCreated, which runs after onAttach has filled the
     * lateinit field through initViewModel.
     */
    override fun getViewModel(): BaseViewModel {
        return viewModel
    }

    override fun initViewModel(context: Context, activity: FragmentActivity, application: Application) {
        val viewModelFactory = BoletaViewModel.ViewModelFactory(application)
        // The provider is scoped to this fragment, so the same BoletaViewModel instance survives
        // configuration changes and keeps its LiveData values.
        viewModel = ViewModelProvider(this, viewModelFactory)[BoletaViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        average = view.findViewById(R.id.boleta_promedio)

        swipeRefresh = view.findViewById(R.id.fragment_swipeRefresh)
        // Resolves colorAccent from the view's theme. The second argument of getColor is the
        // fallback used when the attribute does not resolve.
        val attributes = view.context.obtainStyledAttributes(
            TypedValue().data,
            intArrayOf(R.attr.colorAccent)
        )
        val accentColor = attributes.getColor(0, 0)
        // The TypedArray must be recycled after reading. The color is read first, because the
        // array can't be used after recycle.
        attributes.recycle()
        swipeRefresh.setColorSchemeColors(accentColor)
        swipeRefresh.setProgressBackgroundColorSchemeColor(
            ContextCompat.getColor(view.context, R.color.swipe_background_color)
        )
        swipeRefresh.setOnRefreshListener { refreshData() }

        recyclerView = view.findViewById(R.id.fragment_recyclerView)
        // A two-column grid is used only in landscape outside multi-window mode. Portrait, or
        // landscape in a split screen, gets a single column.
        if (mainViewModel.landscape && !mainViewModel.multiWindow) {
            val layoutManager: RecyclerView.LayoutManager = GridLayoutManager(recyclerView.context, 2)
            recyclerView.layoutManager = layoutManager
            recyclerView.setHasFixedSize(true)
        } else {
            val layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.layoutManager = layoutManager
            recyclerView.setHasFixedSize(true)
        }

        // On first creation an empty adapter is attached, which also sets hasRows to false before
        // any data arrives. On recreation this step is skipped, and materiasLiveData supplies the
        // list to its new observer if it already holds one.
        if (savedInstanceState == null) {
            showBoletas(ArrayList())
        }

        // Setup observers
        viewModel.promedioLiveData
            .observe(viewLifecycleOwner) { promedio -> average.text = promedio }

        viewModel.materiasLiveData
            .observe(viewLifecycleOwner) { boletas -> showBoletas(boletas) }

        // Invalidating the menu makes the activity rebuild it, so onCreateOptionsMenu runs again
        // after each status change.
        viewModel.statusCode
            .observe(viewLifecycleOwner) { _ ->
                requireActivity().invalidateOptionsMenu()
            }

        // Any session result, whatever its value, stops the swipe spinner.
        viewModel.sessionResult
            .observe(viewLifecycleOwner) { _ -> swipeRefresh.isRefreshing = false }

        // statusCode and sessionResult each get a second observer below. Every change reaches both
        // the lambda observer and the added one.
        viewModel.errorEvent.observe(viewLifecycleOwner, FragmentObserver(this, 0))
        viewModel.statusCode.observe(viewLifecycleOwner, FragmentUpdater(this, 1))
        viewModel.sessionResult.observe(viewLifecycleOwner, DataObserver(this, 0))

        // A null refreshing value counts as false, which hides the spinner.
        viewModel.refreshing
            .observe(viewLifecycleOwner) { refreshing -> swipeRefresh.isRefreshing = refreshing == true }

        mainViewModel.networkAvailable.observe(viewLifecycleOwner, viewModel::onNetworkChanged)

        setHasOptionsMenu(true)
    }

    private fun showBoletas(boletas: List<BoletaItem>) {
        recyclerView.adapter = BoletaAdapter(boletas)
        // The list has rows only when it has at least one item. The adapter is replaced, not
        // updated, on every new list.
        viewModel.hasRows = boletas.size > ZERO
    }

    /**
     * Called from the refresh menu item and the swipe gesture.
     */
    fun refreshData() {
        // The gesture spinner is cleared at once. The refreshing observer turns it back on if
        // loadSummaries starts a load.
        swipeRefresh.isRefreshing = false
        val networkAvailable = mainViewModel.networkAvailable.value
        if (networkAvailable == true) {
            val isRefreshing = viewModel.refreshing.value
            // A null value counts as not refreshing, so the first refresh goes ahead. A refresh
            // during a running load is ignored.
            if (isRefreshing == null || !isRefreshing) {
                viewModel.loadSummaries()
            }
        } else {
            // This branch also runs when networkAvailable has no value yet, so no load starts in
            // that case.
            Snackbar.make(swipeRefresh, R.string.sb_disconnected, Snackbar.LENGTH_SHORT).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.boleta, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.refresh -> refreshData()
            R.id.web_view -> {
                val dir = viewModel.context.filesDir
                // With session id 42 the checked file is filesDir/user_42/html/boleta.html.
                val path = dir.absolutePath + "/user_" + AppState.instance.session.id
                val file = File("$path/html/" + "boleta" + ".html")
                if (file.exists()) {
                    navigationHost.navigateTo(
                        WebFragment.newInstance(
                            AppState.instance.session.id,
                            "boleta",
                            false
                        )
                    )
                } else {
                    Snackbar.make(recyclerView, R.string.sb_webview_unavailable, Snackbar.LENGTH_SHORT)
                        .show()
                }
            }
        }
        // True is returned for every item, including unhandled ones, so the selection is always
        // marked as consumed.
        return true
    }

    override fun onResume() {
        super.onResume()
        navigationHost.setDrawerLocked(false)
    }

    companion object {
        const val ZERO = 0
    }
}
