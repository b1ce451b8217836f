/*
 * Base for screens that share an activity-scoped MainViewModel and own a view model of their own.
 * onAttach casts the activity to NavigationHost, gets MainViewModel, then calls initViewModel, so
 * subclasses create their view model before getViewModel is used in onViewCreated. onViewCreated
 * finds the shared toolbar, progress bar and state views, so each subclass layout must contain
 * those ids. It also binds the subclass view model's messages and refreshing flag to the title and
 * the progress bar.
 */
package com.jalvivia.udege.ui.components

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.main.MainViewModel
import navigation.NavigationHost
import app.ui.BaseViewModel

abstract class BaseFragment : Fragment() {

    lateinit var mainViewModel: MainViewModel
    lateinit var navigationHost: NavigationHost
    lateinit var progressIndicator: LinearProgressIndicator
    lateinit var stateLayout: NestedScrollView
    lateinit var stateIcon: ImageView
    lateinit var stateHeadline: TextView
    lateinit var stateMessage: TextView

    abstract val layoutId: Int

    abstract fun getViewModel(): BaseViewModel

    abstract fun initViewModel(context: Context, activity: FragmentActivity, application: Application)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val activity = requireActivity()
        // Throws ClassCastException if the hosting activity does not implement NavigationHost.
        navigationHost = activity as NavigationHost
        val application = activity.application
        val viewModelFactory = MainViewModel.MainViewModelFactory(application)
        // Scoped to the activity, so every fragment in the same activity receives the same
        // MainViewModel instance.
        mainViewModel = ViewModelProvider(activity, viewModelFactory)[MainViewModel::class.java]
        initViewModel(context, activity, application)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<MaterialToolbar>(R.id.fragment_toolbar)
        mainViewModel.toolbar.value = toolbar
        progressIndicator = view.findViewById(R.id.fragment_progress_indicator)
        stateLayout = view.findViewById(R.id.state_layout)
        stateIcon = view.findViewById(R.id.state_icon)
        stateHeadline = view.findViewById(R.id.state_headline)
        stateMessage = view.findViewById(R.id.state_message)

        // Each message from the screen's view model becomes the main title.
        getViewModel().messageEvent.observe(viewLifecycleOwner) { message -> mainViewModel.title.value = message }
        // The bar shows only when refreshing is true. False or null uses GONE, so it takes no
        // space.
        getViewModel().refreshing.observe(viewLifecycleOwner) { refreshing ->
            progressIndicator.visibility = if (refreshing == true) View.VISIBLE else View.GONE
        }
    }

    /**
     * Needs onViewCreated to have run first, since it uses the lateinit state views. Nothing here
     * hides the state layout again.
     */
    fun showState(iconRes: Int, headline: String, message: String) {
        stateIcon.setImageDrawable(AppCompatResources.getDrawable(stateIcon.context, iconRes))
        stateHeadline.text = headline
        stateMessage.text = message
        stateLayout.visibility = View.VISIBLE
    }
}
