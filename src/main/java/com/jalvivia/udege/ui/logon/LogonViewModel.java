/*
 * Holds the logon screen's state and carries a sign-in from its first check to a saved account.
 * onResult receives the first login outcome; on success it builds an AccountData from userName,
 * password and a session cookie, and if the network is up it starts registration alongside
 * LoginTask and ProfileTask. onRegistered then finishes the logon, and any failure goes through
 * handleLogonFailure. Both paths publish through loading and logonState. networkCallback keeps
 * networkAvailable current from a connectivity thread, and all LiveData fields are shared with the
 * UI observing this model.
 */
package com.jalvivia.udege.ui.logon;

import common.Helpers;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.database.AttemptsTable;
import app.database.IntentosDeleter;
import app.task.TaskResult;
import app.login.RegistrationTask;
import app.model.AccountData;
import app.network.ConnectionGate;
import app.network.ConnectionGateRunner;
import app.session.UserPrefs;

import com.jalvivia.udege.R;

import net.ixtavel.eval.LoginTask;

import sgp.ForgotPasswordTask;
import sgp.ProfileTask;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

public class LogonViewModel extends AndroidViewModel implements ForgotPasswordTask.ForgotPasswordListener, sgp.LoginTask.LoginListener, RegistrationTask.RegistrationCallback
{
	public boolean autoLogin = true;
	public int stackDepth = 0;
	public boolean autoFill = false;
	public boolean signInEnabled = true;
	public boolean warningShown = false;
	public boolean locked = false;

	public String userName;
	public String password;
	public boolean toastEnabled;

	/**
	 * The array order sets priority in onCapabilitiesChanged: a network with several transports is
	 * taken to be the earliest one listed here.
	 */
	public final int[] transportTypes = new int[]{ NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_BLUETOOTH, NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_VPN };
	public MutableLiveData<Boolean> networkAvailable = new MutableLiveData<>();

	public int transportIndex = 0;
	/**
	 * Starts at 0, the value of TRANSPORT_CELLULAR, so a first cellular network is not seen as a
	 * change while a first wifi network is.
	 */
	public int currentTransport = 0;
	public boolean logonEnabled = true;
	public boolean connectionLost = true;

	/**
	 * Typed as Object, so callers must cast it to ConnectivityManager.NetworkCallback before
	 * registering it; its methods use postValue because the callbacks do not arrive on the main
	 * thread.
	 */
	public Object networkCallback = new ConnectivityManager.NetworkCallback()
	{
		@Override
		public void onAvailable( @NonNull Network network )
		{
			super.onAvailable( network );
			networkAvailable.postValue(true);
		}

		@Override
		public void onLost( @NonNull Network network )
		{
			super.onLost( network );
			networkAvailable.postValue(false);
		}

		@Override
		public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities capabilities)
		{
			super.onCapabilitiesChanged(network, capabilities);
			// a change of transport triggers a new attempt unless a logon is loading
			for(int transport : transportTypes)
			{
				if(capabilities.hasTransport(transport) && currentTransport != transport)
				{
					currentTransport = transport;
					Boolean isLoading = loading.getValue();
					// A loading value never set (null) counts as not loading.
					if(isLoading == null? true : !isLoading)
					{
						// Posting true again notifies observers even when networkAvailable already
						// holds true, so a transport switch acts like a fresh connection.
						connectionLost = true;
						networkAvailable.postValue(true);
					}
				}
				// The first listed transport the network has is its transport, so a network with two (wifi and a VPN)
				// does not flip between them on every update.
				if(capabilities.hasTransport(transport)) break;
			}
		}

	};

	public boolean busy = false;
	public boolean pending = false;
	public MutableLiveData<Boolean> loading = new MutableLiveData<>();
	public MutableLiveData<TaskResult> logonState = new MutableLiveData<>();
	public MutableLiveData<Integer> errorCode = new MutableLiveData<>();
	public MutableLiveData<Boolean> codeLoading = new MutableLiveData<>();
	public MutableLiveData<TaskResult> forgotResult = new MutableLiveData<>();

	public boolean dirty = false;
	public MutableLiveData<Boolean> connected = new MutableLiveData<>();
	public MutableLiveData<TaskResult> pendingResult = new MutableLiveData<>();

	public MutableLiveData<Integer> pendingErrorCode = new MutableLiveData<>();

	public List<AccountData> accountList = new ArrayList<>();
	/** -1 after the whole list is loaded, or the position of a removed account. */
	public MutableLiveData<Integer> accountsLoaded = new MutableLiveData<>();

	/**
	 * Private, so instances come only from LogonViewModelFactory.
	 */
	private LogonViewModel( Application app )
	{
		super( app );
	}

	@Override
	public void onResult(TaskResult result)
	{
		final Context context = getContext();

		// Only status 1 continues to registration; every other status is reported as a failure as
		// it is.
		if(result.status == 1)
		{
			AccountData account = new AccountData((byte)1);
			account.code = userName;
			account.nip = password;

			ConnectionGate gate = new ConnectionGate();
			HttpCookie cookie = gate.getCookie();
			// An empty pidm is stored when the gate holds no cookie; the cookie is read before the
			// gate's runner thread starts.
			account.pidm = cookie != null? cookie.getValue() : "";
			new Thread(new ConnectionGateRunner(gate)).start();

			app.database.AttemptsTable table = new app.database.AttemptsTable(context);
			// Clears the stored attempts for this userName on its own thread, without waiting for
			// it.
			app.database.IntentosDeleter deleter = new app.database.IntentosDeleter(table, userName );
			new Thread(deleter).start();

			Boolean available = networkAvailable.getValue();

			// A null value, meaning no network callback has fired yet, is treated as offline.
			if(available!=null? available : false)
			{
				RegistrationTask registration = new RegistrationTask(this, account, context);
				// All three tasks go to the thread pool, so they run at the same time instead of
				// queueing on AsyncTask's serial default. The login and profile tasks both receive
				// registration.
				registration.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new LoginTask(registration, account.code, account.nip).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new ProfileTask(registration, account).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				// no network available
				result.status=-8;
				handleLogonFailure(context, result);
			}
		}
		else handleLogonFailure(context, result);
	}

	@Override
	public void onRegistered(TaskResult result, AccountData account)
	{
		// Action 2 marks a result from registration, unlike action 1 set by handleLogonFailure, so
		// observers of logonState can tell the paths apart.
		result.action = 2;
		Context context = getContext();

		if(result.status==1)
		{
			// The account is saved only on success, but loading and logonState are updated either
			// way.
			UserPrefs.saveUser(context,account);
		}
		loading.setValue(false);
		logonState.setValue(result);

		if(toastEnabled) Toast.makeText(
			context,
			context.getResources().getString(result.status==1? R.string.logon_toast_success : R.string.logon_toast_error),
			Toast.LENGTH_LONG
		)
		.show();
	}

	public final Context getContext()
	{
		return getApplication().getApplicationContext();
	}

	/**
	 * Shared by a rejected login and by the offline case, where status was rewritten to -8.
	 */
	public final void handleLogonFailure(Context context, TaskResult result)
	{
		result.action=1;
		loading.setValue(false);
		logonState.setValue(result);

		if(toastEnabled)
		{
			String message = context.getResources().getString(R.string.logon_toast_error);
			// Only status 0 adds the input-error text; for example status -8 shows just the
			// generic error message.
			if(result.status == 0)
				message = Helpers.newBuilder(message)
				.append(context.getResources().getString(R.string.logon_toast_input_error) )
				.toString();
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The forgot-NIP result: status 1 sent, 0 code not found, negatives network errors.
	 */
	@Override
	public void onForgotResult(TaskResult result)
	{
		// codeLoading is cleared before the result is published, so the spinner is already off
		// when forgotResult observers run.
		codeLoading.setValue(false);
		forgotResult.setValue(result);
	}

	public static class LogonViewModelFactory implements ViewModelProvider.Factory
	{
		public final Application application;

		public LogonViewModelFactory( Application a )
		{
			application = a;
		}

		@NonNull
		@Override
		public <T extends ViewModel> T create(@NonNull Class<T> modelClass)
		{
			// modelClass is ignored, so this factory always builds a LogonViewModel whatever class
			// is requested.
			return (T) new LogonViewModel( application );
		}
	}
}
