/*
 * Holds the main screen's state. On construction it registers itself as the SyncManager listener,
 * sets the shared CoursePalette text colors and builds a network callback. That callback tracks
 * connectivity and runs checkSession whenever a network becomes available. checkSession restarts a
 * sync with the stored credentials when no matching cookie is found. onResult stores a new session
 * photo, signals pictureChanged and saves the photo to the users table. onSharedPreferenceChanged
 * reapplies night mode when the dark-mode preference changes.
 */
package com.jalvivia.udege.ui.main;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.database.PhotoUpdateTask;
import app.database.UsersTable;
import events.ConsumableEvent;
import events.MessageEvent;
import app.task.TaskResult;
import app.model.AccountData;
import app.model.Course;
import app.forms.FormData;
import prefs.UserPreferences;
import app.session.AppState;
import app.session.CoursePalette;
import app.session.SyncManager;
import app.settings.SettingsHost;

import com.google.android.material.appbar.MaterialToolbar;
import com.jalvivia.udege.R;

import net.ixtavel.eval.EvaluationPageTask;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.util.Iterator;
import java.util.List;

public class MainViewModel extends AndroidViewModel implements SyncManager.SyncListener, SharedPreferences.OnSharedPreferenceChangeListener, EvaluationPageTask.ResultListener
{
	/**
	 * Holds the MainNetworkCallback built at the end of the constructor; callers must cast it
	 * before registering it.
	 */
	public Object networkCallback;
	public MutableLiveData<MaterialToolbar> toolbar = new MutableLiveData<>();
	public MutableLiveData<String> title = new MutableLiveData<>();
	public MutableLiveData<String> subtitle = new MutableLiveData<>();
	public MutableLiveData<ConsumableEvent> accountRemoved = new MutableLiveData<>();
	public MutableLiveData<ConsumableEvent> careerChanged = new MutableLiveData<>();

	public byte errorCount = 0;
	public boolean statusBarChanged = false;
	public boolean ready = true;

	public boolean networkConnected = false;
	public MutableLiveData<Boolean> networkAvailable = new MutableLiveData<>();

	public byte loadCount = 0;
	public boolean userSaved = false;
	public boolean sessionChecked = false;

	public boolean surveyOpened = false;

	public MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
	public MutableLiveData<MessageEvent<String>> messageState = new MutableLiveData<>();
	public MutableLiveData<ConsumableEvent> errorState = new MutableLiveData<>();
	public MutableLiveData<ConsumableEvent> refreshPicture = new MutableLiveData<>();
	public MutableLiveData<ConsumableEvent> pictureChanged = new MutableLiveData<>();
	public MutableLiveData<ConsumableEvent> themeChanged = new MutableLiveData<>();
	public MutableLiveData<List<String>> courseList = new MutableLiveData<>();

	public int selectedTab;
	public boolean landscape;
	public boolean multiWindow;
	public int settingsDepth = 0;
	public boolean canFetchPhoto = true;
	public int avatarPicking = 0;

	public SettingsHost settingsHost;
	public Course selectedCourse;
	public FormData selectedForm;

	private MainViewModel(Application app)
	{
		super(app);

		// There is one SyncManager instance with one listener field, so a newer MainViewModel
		// replaces this one as the listener.
		SyncManager.instance.listener = this;

		Context context = getContext();
		int[][] colorTable = CoursePalette.colorTable;
		// These are static fields, rewritten from resources each time a MainViewModel is built.
		CoursePalette.lightText = ResourcesCompat.getColor(context.getResources(), R.color.light_text, null );
		CoursePalette.darkText = ResourcesCompat.getColor(context.getResources(), R.color.dark_text, null );

		class MainNetworkCallback extends ConnectivityManager.NetworkCallback
		{
			@Override
			public void onAvailable( @NonNull Network network )
			{
				super.onAvailable( network );
				// postValue is used because connectivity callbacks come off the main thread;
				// networkConnected is a plain field set on that thread.
				networkAvailable.postValue(true);
				networkConnected = true;
				// Each newly available network triggers a session check, so a reconnect can
				// restart the sync.
				checkSession();
			}

			@Override
			public void onLost( @NonNull Network network )
			{
				super.onLost( network );
				networkAvailable.postValue(false);
				networkConnected = false;
			}
		}

		// networkAvailable reads false until the first onAvailable.
		networkAvailable.setValue(false);
		networkCallback = new MainNetworkCallback();
	}

	public void checkSession()
	{
		// restart the sync when the session cookie is missing
		HttpCookie cookie = null;
		// CookieManager.getDefault is the static CookieHandler.getDefault; with no default handler
		// the cookie stays null and a sync is started.
		if(CookieManager.getDefault() != null)
		{
			Iterator<HttpCookie> iterator = ((CookieManager)CookieHandler.getDefault()).getCookieStore().getCookies().iterator();
			while(iterator.hasNext())
			{
				HttpCookie candidate = iterator.next();
				// The first cookie whose name contains the marker is taken; the remaining cookies
				// are not checked.
				if(candidate.getName().contains("SIIAUUDG"))
				{
					cookie = candidate;
					break;
				}
			}
		}
		// A missing cookie restarts the sync with the session's stored code and nip.
		if(!(cookie != null))
		{
			AccountData user = AppState.instance.session;
			SyncManager.startSync(user.code, user.nip);
		}
	}

	@Override
	public void onResult(TaskResult result, String data)
	{
		// Only status 1 changes anything; other results are ignored.
		if(result.status == 1)
		{
			AppState.instance.session.photo = data;
			pictureChanged.setValue(new ConsumableEvent());
			app.database.UsersTable usersTable = new app.database.UsersTable(getContext());
			// The database write runs on its own thread, keyed by the session id, after observers
			// are told the picture changed.
			new Thread(new PhotoUpdateTask(usersTable, data, AppState.instance.session.id)).start();
		}
	}

	public final Context getContext()
	{
		return getApplication().getBaseContext();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Any key other than the dark-mode key is ignored.
		String keyPref = getContext().getString(R.string.pref_dark_mode_k);
		if ( keyPref.equals( key ) )
		{
			AppState state = AppState.instance;
			// Night mode is read from the current user's preferences, stored on AppState and
			// applied app-wide through AppCompatDelegate.
			int nightMode = new UserPreferences(getContext(), state.session.id).getNightMode();
			state.theme = nightMode;
			AppCompatDelegate.setDefaultNightMode(nightMode);
		}
	}

	public static class MainViewModelFactory implements ViewModelProvider.Factory
	{
		public final Application application;

		public MainViewModelFactory(Application a)
		{
			application = a;
		}

		@NonNull
		@Override
		public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
		{
			// modelClass is ignored, so this factory always returns a MainViewModel.
			return (T) new MainViewModel( application );
		}
	}

}
