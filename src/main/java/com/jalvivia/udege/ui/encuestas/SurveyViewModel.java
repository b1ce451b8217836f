/*
 * Keeps the state of a web survey page: flags for a pending page load and for script injection,
 * live data for the loading state and the injected script, and a PeriodicUpdater built once at
 * construction. The constructor reads a night-mode script from the app assets, replaces every
 * "frame_level" in it with "0", and gives the text to the updater together with a Handler and the
 * injectedScript live data. Page script can call stopNightModeInjector through a JavaScript
 * interface, which sets the updater's stopped flag.
 */
package com.jalvivia.udege.ui.encuestas;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import logging.Logger;
import app.ui.survey.PeriodicUpdater;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class SurveyViewModel extends AndroidViewModel {

	// --- PROPERTIES -----------------------------------------------------------------------------

	// -- LIVEDATA --

	public boolean pageLoadPending = true;
	public boolean injectionEnabled = true;
	public boolean nightModeInjection = false;
	public MutableLiveData<Boolean> pageLoading = new MutableLiveData<>();
	public MutableLiveData<String> injectedScript = new MutableLiveData<>();

	// -- AUXILIARY --

	public final Handler handler = new Handler();
	public final PeriodicUpdater injector;

	// --- POJO -----------------------------------------------------------------------------------

	public SurveyViewModel(@NonNull Application app) {
		super(app);
		// Stays empty if the asset cannot be read, so the updater is still built, but with an
		// empty script.
		String assetScript = "";
		try {
			StringBuilder sb = new StringBuilder();
			InputStream inputStream = getContext().getAssets().open("web/night_mode_script.js");
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				// readLine strips line endings, so each line gets a "\n" back and the script keeps
				// its line breaks.
				sb.append(line).append("\n");
			}
			in.close();
			assetScript = sb.toString();
			assetScript = assetScript.replace("frame_level", "0");
		} catch (IOException e) {
			e.printStackTrace();
			Logger.logError(e);
		}
		injector = new PeriodicUpdater(handler, injectedScript, assetScript);
	}

	// --- OPERATIONS -----------------------------------------------------------------------------

	public final Context getContext() {
		// Returns the base context of the application this view model was built with.
		return getApplication().getBaseContext();
	}

	/**
	 * Page script can reach this only once the object is added to a WebView as a JavaScript
	 * interface, and the call runs on a WebView background thread rather than the main thread.
	 */
	@JavascriptInterface
	public void stopNightModeInjector() {
		injector.stopped = true;
	}

	// --- BRIDGE ---------------------------------------------------------------------------------

	public static class SurveyViewModelFactory implements ViewModelProvider.Factory {

		public final Application application;

		public SurveyViewModelFactory(Application application) {
			this.application = application;
		}

		@NonNull
		@SuppressWarnings("unchecked")
		@Override
		public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
			// Like the other factories, this ignores modelClass and always builds a
			// SurveyViewModel.
			return (T) new SurveyViewModel(application);
		}

	}

}
