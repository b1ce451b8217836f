/*
 * Hosts the preference screens inside a child container and connects the activity-scoped
 * MainViewModel to preference changes. The ViewModel listens to the session's preference file, and
 * is set as settingsHost, only between onResume and onPause, so a paused screen triggers no
 * reactions. The fragment also hands its toolbar to the ViewModel and adds the first screen,
 * MainScreen, only if no screen is already present under the "ScreenFragment" tag.
 */
package com.jalvivia.udege.ui.preferences

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceFragmentCompat

import com.google.android.material.appbar.MaterialToolbar
import com.jalvivia.udege.R
import com.jalvivia.udege.ui.components.Fragment
import com.jalvivia.udege.ui.main.MainViewModel

import app.settings.SettingsHost

import app.session.AppState

import prefs.UserPreferences

class SettingsFragment : Fragment(), SettingsHost {

    lateinit var preferences: UserPreferences
    lateinit var viewModel: MainViewModel

    override fun onAttach(context: Context){
        super.onAttach(context)

        preferences = UserPreferences(context, AppState.instance.session.id)
        viewModel = ViewModelProvider(requireActivity(), MainViewModel.MainViewModelFactory(requireActivity().application)).get(
            MainViewModel::class.java)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.settings_fragment, container, false)
    }

    /**
     * This reverses onResume exactly; if the two ever get out of step, the ViewModel keeps
     * reacting to changes, or keeps a reference to a paused fragment.
     */
    override fun onPause() {
        super.onPause()
        viewModel.apply {
            settingsHost = null
            // The listener is the ViewModel itself, so it must be the same object that onResume
            // registered, which holds because both come from the same activity-scoped provider.
            this@SettingsFragment.preferences.preferences.unregisterOnSharedPreferenceChangeListener(viewModel)
        }
    }

    override fun onResume() {
        super.onResume()
        viewModel.apply {
            settingsHost = this@SettingsFragment
            this@SettingsFragment.preferences.preferences.registerOnSharedPreferenceChangeListener(viewModel)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<MaterialToolbar>(R.id.fragment_toolbar)
        // The toolbar is handed over as a live View; the ViewModel holds it beyond this view's
        // lifetime unless something else replaces it.
        viewModel.toolbar.value = toolbar

        val fragmentManager = childFragmentManager

        // Both the lookup and the add use the same tag, which is how a screen that was restored or
        // navigated to later is found again instead of being replaced.
        val currentPref = fragmentManager.findFragmentByTag("ScreenFragment") as PreferenceFragmentCompat?
                ?: MainScreen()

        // A restored or kept screen is already added; adding it again would throw.
        if (!currentPref.isAdded) {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.settings_frameLayout, currentPref, "ScreenFragment")
            transaction.commit()
        }

    }

    override fun getScreenName(): String = "SettingsFragment"
}
