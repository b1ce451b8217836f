/*
 * Serves as an abstract base for the schedule screen: it shares MainViewModel with the activity
 * and owns a ScheduleViewModel, and it wires menu actions for refresh, cycle choice and an HTML
 * view. onAttach must run first, because it sets hostActivity, both view models, the navigation
 * listener and a ScheduleUpdater bound to this fragment's handler. onResume posts the updater at
 * once and onPause removes it, so it runs only while the fragment is resumed. onViewCreated
 * applies the theme's status bar style, publishes the toolbar to MainViewModel and forwards the
 * schedule view model's output to the subtitle, snackbars and toolbar visibility.
 */
package com.jalvivia.udege.ui.horario

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.schedule.events.CycleSelectListener
import app.ui.survey.ChangeCallback
import app.wiring.FragmentDispatcher
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import com.jalvivia.udege.ui.main.MainViewModel
import com.jalvivia.udege.ui.webview.WebFragment
import navigation.NavigationHost
import app.session.AppState
import schedule.ScheduleUpdater

abstract class HorarioFragment : Fragment() {
    /**
     * Reads the status bar color and light-icons flag from the activity theme and applies them to
     * the window.
     */
    fun applyStatusBarStyle() {
        // Called before onAttach has set the activity, it does nothing.
        if (hostActivity == null) return
        // Clearing statusBarChanged means onResume reapplies this style only after something sets the flag
        // again.
        mainViewModel!!.statusBarChanged = false
        val theme = hostActivity!!.theme
        val statusBarValue = TypedValue()
        theme.resolveAttribute(android.R.attr.statusBarColor, statusBarValue, true)
        // statusBarValue.data holds the style resolved from the theme; the status bar color is read from it,
        // falling back to white.
        val a = hostActivity!!.obtainStyledAttributes(statusBarValue.data, intArrayOf(android.R.attr.statusBarColor))
        val color = a.getColor(0, Color.WHITE)
        a.recycle()
        hostActivity!!.window.statusBarColor = color
        // The light status bar appearance is applied only on API 23 and later; older versions keep
        // the window default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val lightStatusBarValue = TypedValue()
            theme.resolveAttribute(android.R.attr.windowLightStatusBar, lightStatusBarValue, true)
            val controller = ViewCompat.getWindowInsetsController(hostActivity!!.window.decorView)
            if (controller != null) {
                // Any nonzero data means the theme attribute resolved to true, so dark icons are
                // drawn.
                controller.isAppearanceLightStatusBars = lightStatusBarValue.data != 0
            }
        }
    }

    @JvmField
    var hostActivity: FragmentActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        hostActivity = requireActivity()
        val app = requireNotNull(this.hostActivity).application
        val mainViewModelFactory = MainViewModel.MainViewModelFactory(app)
        // Activity-scoped, so this instance is the one the activity and other fragments see.
        mainViewModel = ViewModelProvider(
                requireActivity(), mainViewModelFactory)
                .get(MainViewModel::class.java)
        // Throws ClassCastException if the hosting activity is not a NavigationHost.
        listener = requireActivity() as NavigationHost
        // Fragment-scoped, so the schedule state belongs to this fragment alone.
        viewModel = ViewModelProvider(this, ScheduleViewModel.Factory(requireActivity().application))
                .get<ScheduleViewModel>(ScheduleViewModel::class.java)
        val res = resources
        viewModel!!.displayMetrics = res.displayMetrics
        val attrsArray = intArrayOf(
                R.attr.selectableItemBackground
        )
        val styledAttributes = hostActivity!!.obtainStyledAttributes(attrsArray)
        // Falls back to 0 when the theme lacks the attribute.
        viewModel!!.selectableBackground = styledAttributes.getResourceId(0, 0)
        styledAttributes.recycle()
        // The updater shares the handler and the view model; its start and end hours are copied
        // from the view model once, here.
        updateRunnable = ScheduleUpdater(handler, viewModel!!)
        updateRunnable!!.startHour = viewModel!!.startHour
        updateRunnable!!.endHour = viewModel!!.endHour
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.horario, menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared subtitle so the activity toolbar stops showing this screen's status
        // text once the fragment is gone.
        mainViewModel!!.subtitle.value = ""
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.refresh) {
            if (mainViewModel!!.networkConnected) {
                if (viewModel!!.refreshing.value != true) {
                    // A pageIndex of 0 or less reloads the current schedule; any other value
                    // reloads that cycle, so pageIndex 2 calls fetchCycle(2).
                    if (viewModel!!.pageIndex <= 0) {
                        viewModel!!.fetchSchedule()
                    } else {
                        viewModel!!.fetchCycle(viewModel!!.pageIndex)
                    }
                }
            } else {
                Snackbar.make(toolbar!!, R.string.sb_disconnected, Snackbar.LENGTH_SHORT).show()
            }
        } else if (id == R.id.cambiar_ciclo) {
            val dialog = MaterialAlertDialogBuilder(
                    requireContext())
            dialog.setTitle(R.string.dg_change_calendar_title)
            val codes = viewModel!!.cycleNames
            // With no cycles the dialog shows a message instead of a list.
            if (codes.size > 0) {
                val index = viewModel!!.pageIndex
                // Single choice list of cycles with the current one checked
                // The cycle currently shown is preselected.
                dialog.setSingleChoiceItems(codes, index, CycleSelectListener(this))
            } else dialog.setMessage(R.string.dg_no_calendar_data_message)
            dialog.show()
        } else if (id == R.id.web_view) {
            if (viewModel!!.cycleNames.size > 0) {
                // A null cycle turns into the text "null" and is mapped to an empty code; code X
                // gives the names horario_X and horario_X_night, and only the first is opened.
                var code = viewModel!!.cycles[viewModel!!.pageIndex].toString()
                if ("null" == code) code = ""
                val names = arrayOf(
                        "horario_$code",
                        "horario_" + code + "_night"
                )
                listener!!.navigateTo(WebFragment.newInstance(AppState.instance.session!!.id, names[0], true))
            } else {
                Snackbar.make(toolbar!!, R.string.sb_webview_unavailable, Snackbar.LENGTH_SHORT).show()
            }
        }
        return true
    }

    @JvmField
    var listener: NavigationHost? = null
    @JvmField
    var toolbar: MaterialToolbar? = null
    @JvmField
    var layout: LinearLayout? = null
    @JvmField
    var periodoAutoComplete: MaterialAutoCompleteTextView? = null
    /**
     * Created without an explicit looper, so it posts to the looper of the thread that builds the
     * fragment.
     */
    @JvmField
    val handler = Handler()
    @JvmField
    var mainViewModel: MainViewModel? = null
    @JvmField
    var viewModel: ScheduleViewModel? = null
    @JvmField
    var updateRunnable: ScheduleUpdater? = null

    override fun onPause() {
        super.onPause()
        // Stops the periodic schedule update while the fragment is not in the foreground.
        handler.removeCallbacks(updateRunnable)
    }

    override fun onResume() {
        super.onResume()
        // A zero delay runs the updater on the next pass of the message loop instead of inside
        // onResume.
        handler.postDelayed(updateRunnable, 0)
        listener!!.setDrawerLocked(false)
        // Style is reapplied only if something set statusBarChanged after the last application.
        if (mainViewModel!!.statusBarChanged) applyStatusBarStyle()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyStatusBarStyle()
        setHasOptionsMenu(true)
        toolbar = view.findViewById(R.id.fragment_toolbar)
        // Publishes this toolbar to the shared view model so the activity can use it.
        mainViewModel!!.toolbar.value = toolbar
        layout = view.findViewById(R.id.horario_periodo_layout)
        periodoAutoComplete = view.findViewById(R.id.horario_periodo_autocomplete)
        viewModel!!.hasPeriods.observe(viewLifecycleOwner, ChangeCallback(this, 1))
        viewModel!!.messageEvent.observe(viewLifecycleOwner, FragmentDispatcher(this, 3))
        // Status text is shown as the shared subtitle, which onDestroy clears.
        viewModel!!.statusText.observe(viewLifecycleOwner, Observer<String> { text -> mainViewModel!!.subtitle.value = text })
        viewModel!!.messages.observe(viewLifecycleOwner, Observer<Int> { message -> Snackbar.make(toolbar!!, message, Snackbar.LENGTH_SHORT).show() })
        // GONE removes the toolbar from layout entirely rather than just hiding it.
        viewModel!!.toolbarVisible.observe(viewLifecycleOwner, Observer<Boolean> { visible -> toolbar!!.visibility = if (visible) View.VISIBLE else View.GONE })
    }
}
