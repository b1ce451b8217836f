/*
 * Serves as the base for preference screens: it binds each one to the user's preference file and
 * to the activity-scoped MainViewModel. Subclasses depend on the order of the lifecycle calls,
 * because onAttach builds userPrefs and onCreatePreferences then reads it.
 */
package com.jalvivia.udege.ui.preferences

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceFragmentCompat

import com.jalvivia.udege.ui.main.MainViewModel

import navigation.NavigationHost

import app.session.AppState

import prefs.UserPreferences

abstract class Screen : PreferenceFragmentCompat() {
    lateinit var mNavigation: NavigationHost
    lateinit var mViewModel: MainViewModel

    lateinit var userPrefs: UserPreferences

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The preferences object is built from the current session id, so AppState must already
        // hold a session when a screen attaches.
        userPrefs = UserPreferences(context, AppState.instance.session.id)

        mNavigation = requireActivity() as NavigationHost
        mViewModel = ViewModelProvider(requireActivity(), MainViewModel.MainViewModelFactory(requireActivity().application)).get(MainViewModel::class.java)

    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Subclasses must call super before adding preferences; otherwise those preferences read
        // and write the default file instead of the one named here.
        preferenceManager.sharedPreferencesName = userPrefs.prefsName
    }

    fun setScreenTitle(title: String) {
        // This writes to the shared LiveData through setValue, so it has to be called on the main
        // thread.
        mViewModel.title.value = title
    }
}
