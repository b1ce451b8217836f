/*
 * Holds an application-scoped view model with no state of its own. It also has a factory that
 * builds the view model from the Application it was given, for use with ViewModelProvider.
 */
package com.jalvivia.udege.ui.datos;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class DatosViewModel extends AndroidViewModel {

	// --- POJO -----------------------------------------------------------------------------------

	public DatosViewModel(Application app) {
		super(app);
	}

	// --- BRIDGE ---------------------------------------------------------------------------------

	public static class DatosViewModelFactory implements ViewModelProvider.Factory {

		public final Application application;

		public DatosViewModelFactory(Application application) {
			this.application = application;
		}

		@NonNull
		@SuppressWarnings("unchecked")
		@Override
		public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
			// Returns a new DatosViewModel for any requested class, so the unchecked cast only
			// holds when the caller asks for DatosViewModel or one of its supertypes.
			return (T) new DatosViewModel(application);
		}

	}

}
