/*
 * AndroidViewModel whose html LiveData carries a saved page's text to the screen observing it. The
 * nested Factory builds it with the Application, because this model has no no-argument
 * constructor.
 */
package com.jalvivia.udege.ui.webview;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Holds the HTML of the saved page that WebFragment shows.
 */
public class WebViewModel extends AndroidViewModel
{
	public MutableLiveData<String> html = new MutableLiveData<>();

	public WebViewModel(Application application)
	{
		super(application);
	}

	public static class Factory implements ViewModelProvider.Factory
	{
		public final Application application;

		public Factory(Application application)
		{
			this.application = application;
		}

		@NonNull
		@Override
		public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
		{
			// Every request yields a WebViewModel, whatever class is asked for, so the factory is
			// only meant for this model.
			return (T) new WebViewModel(application);
		}
	}
}
