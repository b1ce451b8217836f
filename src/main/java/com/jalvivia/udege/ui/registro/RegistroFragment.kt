/*
 * Hosts the registration screen: a ViewPager2 of form tabs under a toolbar with refresh and
 * web-registration actions, inside a SwipeRefreshLayout, with a linear progress bar. MainViewModel
 * is scoped to the activity and shared with other screens. RegistroViewModel is scoped to this
 * fragment so that its child pages can reach the same instance through their parent. onAttach has
 * to build both view models before onViewCreated wires the views to their LiveData. inProgress
 * drives the progress bar, refreshing drives the swipe spinner, refreshEvent rebinds the pages,
 * and logoutEvent or missing subjects clear the shared course list.
 */
package com.jalvivia.udege.ui.registro

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.content.res.AppCompatResources
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import com.jalvivia.udege.ui.main.MainViewModel
import navigation.NavigationHost
import app.registro.FormPagerAdapter
import app.data.UiObserver
import app.schedule.events.MultiDispatchListener
import app.schedule.events.SwitchObserver

class RegistroFragment : Fragment() {

    lateinit var host: NavigationHost

    lateinit var mainViewModel: MainViewModel
    lateinit var registroViewModel: RegistroViewModel

    lateinit var viewPager: ViewPager2
    lateinit var rootLayout: CoordinatorLayout
    lateinit var progressIndicator: LinearProgressIndicator
    lateinit var swipeRefresh: SwipeRefreshLayout

    override fun getScreenName(): String
        = RegistroFragment::class.java.simpleName

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fails with ClassCastException if the hosting activity does not implement NavigationHost.
        host = requireActivity() as NavigationHost

        val activity = requireActivity()
        mainViewModel = ViewModelProvider(
            activity,
            MainViewModel.MainViewModelFactory(activity.application)
        )[MainViewModel::class.java]

        val fragment = this
        registroViewModel = ViewModelProvider(
            fragment,
            RegistroViewModel.Factory(activity.application)
        )[RegistroViewModel::class.java]
    }

    /**
     * Each icon is wrapped and tinted with the app bar text color; if a drawable cannot be loaded,
     * the item's icon is set to null.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.registro, menu)
        val context = requireContext()
        val refresh = menu.findItem(R.id.refresh)
        var refreshIcon = AppCompatResources.getDrawable(context, R.drawable.refresh_vector)
        if (refreshIcon != null) {
            refreshIcon = DrawableCompat.wrap(refreshIcon)
            refreshIcon.setTint(ContextCompat.getColor(context, R.color.appBartext_material))
        }
        refresh.icon = refreshIcon
        val webView = menu.findItem(R.id.web_view)
        var webViewIcon = AppCompatResources.getDrawable(context, R.drawable.enroll_web_vector)
        if (webViewIcon != null) {
            webViewIcon = DrawableCompat.wrap(webViewIcon)
            webViewIcon.setTint(ContextCompat.getColor(context, R.color.appBartext_material))
        }
        webView.icon = webViewIcon
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.registro_fragment, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.refresh) {
            // Only an explicit true counts as online, so both null and false show the disconnected
            // snackbar. Passing false asks the view model to refresh without the swipe spinner.
            if (mainViewModel.networkAvailable.value == true) {
                registroViewModel.refresh(false)
            } else {
                Snackbar.make(rootLayout, R.string.sb_disconnected, Snackbar.LENGTH_SHORT).show()
            }
        } else if (item.itemId == R.id.web_view) {
            val fragment = SfpregwFragment()
            host.navigateTo(fragment)
        }
        // Every item, including unknown ids, is reported as handled.
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        // root layout
        rootLayout = view.findViewById(R.id.fragment_root)

        // toolbar
        mainViewModel.toolbar.value = view.findViewById<MaterialToolbar>(R.id.fragment_toolbar)

        // check credentials
        mainViewModel.title.value = getString(R.string.registro)
        // With no subjects loaded, the shared course list is cleared, which makes SfpregwFragment
        // show its state panel and skip adding the NRC bridge.
        if (registroViewModel.subjects == null) {
            mainViewModel.courseList.value = null
        }

        // progress
        progressIndicator = view.findViewById(R.id.fragment_update_progress)

        // swipe refresh layout
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout)
        // colors
        // progress
        val value = TypedValue()
        // getColor(0, 0) reads the single requested attribute and falls back to 0 when it is
        // unresolved. recycle frees the TypedArray and must come after the read.
        view.context.obtainStyledAttributes(value.data, intArrayOf(R.attr.colorAccent)).apply {
            swipeRefresh.setColorSchemeColors(getColor(0, 0))
            recycle()
        }
        // background
        swipeRefresh.setProgressBackgroundColorSchemeColor(
            ResourcesCompat.getColor(resources, R.color.swipe_background_color, null))

        swipeRefresh.setOnRefreshListener {
            if (mainViewModel.networkAvailable.value == true) {
                // true: the swipe's own spinner shows the refresh and is stopped when it ends.
                registroViewModel.refresh(true)
            } else {
                Snackbar.make(view, R.string.sb_disconnected, Snackbar.LENGTH_SHORT).show()
                // Disabling blocks the gesture until the pager goes idle again or a refresh
                // starts. isRefreshing is cleared as well because this listener only runs after
                // the spinner has already appeared.
                swipeRefresh.isEnabled = false
                swipeRefresh.isRefreshing = false
            }

        }

        // tab layout
        val tabLayout: TabLayout = view.findViewById(R.id.fragment_tabLayout)

        // view pager
        viewPager = view.findViewById(R.id.fragment_viewPager2)
        val adapter = FormPagerAdapter(this)
        viewPager.adapter = adapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

            // allow the refresh gesture only while the pager is idle
            override fun onPageScrollStateChanged(state: Int) {
                // While a refresh runs, the enabled state is left alone, since disabling a
                // SwipeRefreshLayout resets its spinner. Otherwise the vertical swipe is allowed
                // only when no page swipe is in progress; SCROLL_STATE_DRAGGING, for example,
                // disables it.
                val isRefreshing = registroViewModel.refreshing.value == true
                if (!isRefreshing) {
                    swipeRefresh.isEnabled = (state == ViewPager2.SCROLL_STATE_IDLE)
                }
            }

            // hide the keyboard unless the second page is selected
            override fun onPageSelected(position: Int) {
                // On API 30 and above, the window insets controller hides the IME. Older versions
                // use InputMethodManager with this view's window token.
                if (position != 1) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        view.windowInsetsController.hide(WindowInsets.Type.ime())
                    } else {
                        val inputMethod =
                            activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        inputMethod?.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                }
            }
        })

        // tabs
        val tabs = resources.getStringArray(R.array.registroTabs)
        // The adapter must already be set, because attach requires it, and the registroTabs array
        // needs at least one entry per page or tabs[position] throws.
        TabLayoutMediator(
            tabLayout,
            viewPager
        ) { tab, position ->
            tab.text = tabs[position]
        }.attach()

        // data
        // - messages
        // "Registro <cycle>" is the screen's title
        registroViewModel.message.observe(
            viewLifecycleOwner,
            mainViewModel.title::setValue
        )

        // - progress indicator
        registroViewModel.inProgress.observe(
            viewLifecycleOwner,
            ::onInProgressChange
        )

        // - refresh state
        registroViewModel.refreshing.observe(
            viewLifecycleOwner,
            ::onRefreshingChange
        )

        // - on refresh events
        registroViewModel.refreshEvent.observe(viewLifecycleOwner) {
            // Rebinds every page so the tabs show the refreshed data.
            viewPager.adapter?.notifyDataSetChanged()
        }

        // - on error events
        registroViewModel.errorEvent.observe(
            viewLifecycleOwner,
            MultiDispatchListener(this, 3)
        )

        // - pending events
        // An expired session: recover it, then repeat the pending refresh, save or delete.
        registroViewModel.pendingEvent.observe(viewLifecycleOwner, UiObserver(this, INITIAL_STATE))

        // - logout events
        registroViewModel.logoutEvent.observe(viewLifecycleOwner) {
            // Clearing the activity-scoped course list makes SfpregwFragment show its state panel.
            mainViewModel.courseList.value = null
        }

        // update if the network connectivity changed
        mainViewModel.networkAvailable.observe(
            viewLifecycleOwner,
            SwitchObserver(registroViewModel, 3)
        )
    }

    private fun onInProgressChange(inProgress: Boolean) {
        if (inProgress) {
            progressIndicator.show()
        } else {
            progressIndicator.hide()
        }
    }

    private fun showSnackbar(message: Int) {
        Snackbar.make(rootLayout, message, Snackbar.LENGTH_SHORT).show()
    }

    private fun onRefreshingChange(refreshing: Boolean) {
        // progress indicator
        if (refreshing) {
            // The isRefreshing check avoids restarting a spinner that the swipe gesture already
            // started. Enabling first matters because the offline path or a page swipe may have
            // disabled the layout.
            if (!swipeRefresh.isRefreshing) {
                swipeRefresh.isEnabled = true
                swipeRefresh.isRefreshing = true
            }
        } else {
            if (swipeRefresh.isRefreshing) {
                // After a refresh, the gesture stays enabled only on the first page. For example,
                // currentItem 1 leaves it disabled until the pager reports an idle scroll state
                // again.
                swipeRefresh.isEnabled = viewPager.currentItem == 0
                swipeRefresh.isRefreshing = false
            }
        }
    }

    companion object {
        const val INITIAL_STATE = 0
    }
}
