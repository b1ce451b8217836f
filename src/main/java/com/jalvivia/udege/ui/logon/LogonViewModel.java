package com.jalvivia.udege.ui.logon;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.support.v4.media.c_2;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.database.AttemptsTable;
import app.database.IntentosDeleter;
import app.events.TaskResult;
import app.login.RegistrationTask;
import app.model.AccountData;
import app.network.ConnectionGate;
import app.network.ConnectionGateRunner;
import app.session.UserPrefs;

import c6.zk0;

import com.jalvivia.udege.R;

import net.ixtavel.eval.LoginTask;

import sgp.AccountTask;
import sgp.ForgotPasswordTask;
import sgp.ProfileTask;
import sgp.SessionTask;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

public class LogonViewModel extends AndroidViewModel implements ForgotPasswordTask.ForgotPasswordListener, AccountTask.AccountListener, SessionTask.LoginListener, RegistrationTask.RegistrationCallback
{
	public boolean autoLogin = true;

	public String userName;
	public String password;
	public boolean toastEnabled;

	public final int[] transportTypes = new int[]{ NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_BLUETOOTH, NetworkCapabilities.TRANSPORT_ETHERNET, NetworkCapabilities.TRANSPORT_VPN };
	public MutableLiveData<Boolean> networkAvailable = new MutableLiveData<>();

	public int transportIndex = 0;
	/**
	 * This holds a TRANSPORT_* constant, not an index into transportTypes. Its start value 0
	 * equals TRANSPORT_CELLULAR, so a first cellular network is not seen as a change.
	 */
	public int currentTransport = 0;
	public boolean logonEnabled = true;
	public boolean reconnectNeeded = true;
	public MutableLiveData<Boolean> savedLogin = new MutableLiveData<>();

	public Object networkCallback = new ConnectivityManager.NetworkCallback()
	{
		@Override
		public void onAvailable( @NonNull Network network )
		{
			super.onAvailable( network );
			networkAvailable.j(true);
		}

		@Override
		public void onLost( @NonNull Network network )
		{
			super.onLost( network );
			networkAvailable.j(false);
		}

		@Override
		public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities capabilities)
		{
			super.onCapabilitiesChanged(network, capabilities);
			// a change of transport triggers a new attempt unless savedLogin is set
			for(int transport : transportTypes)
			{
				if(capabilities.hasTransport(transport) && currentTransport != transport)
				{
					currentTransport = transport;
					Object value = savedLogin.e_4;
					// An unset value and false both lead to a new attempt; only true suppresses
					// it.
					if(value == LiveData.k) value = null;
					Boolean bValue = (Boolean)value;
					if(bValue == null? true : !bValue)
					{
						reconnectNeeded = true;
						networkAvailable.j(true);
					}
				}
			}
		}

	};

	public MutableLiveData<TaskResult> logonResult = new MutableLiveData<>();
	public boolean busy = false;
	public boolean pending = false;
	public MutableLiveData<Boolean> loading = new MutableLiveData<>();
	public MutableLiveData<TaskResult> logonState = new MutableLiveData<>();
	public MutableLiveData<Integer> errorCode = new MutableLiveData<>();

	public boolean dirty = false;
	public MutableLiveData<Boolean> connected = new MutableLiveData<>();
	public MutableLiveData<TaskResult> pendingResult = new MutableLiveData<>();

	public MutableLiveData<Integer> pendingErrorCode = new MutableLiveData<>();

	public List<AccountData> accountList = new ArrayList<>();

	private LogonViewModel( Application app )
	{
		super( app );
	}

	@Override
	public void onResult(TaskResult result)
	{
		final Context context = getContext();

		// Code 1 is success; every other code goes straight to handleLogonFailure.
		if(result.code == 1)
		{
			AccountData account = new AccountData((byte)1);
			account.user = userName;
			account.password = password;

			ConnectionGate ng = new ConnectionGate();
			HttpCookie cookie = ng.getCookie();
			// A missing cookie is stored as an empty string, never null.
			account.cookie = cookie != null? cookie.getValue() : "";
			// The gate's thread starts only after its cookie has been read into the account.
			new Thread(new ConnectionGateRunner(ng)).start();

			app.database.AttemptsTable table = new app.database.AttemptsTable(context);
			app.database.IntentosDeleter deleter = new app.database.IntentosDeleter(table, userName );
			// This runs on its own thread and is not awaited before registration starts.
			new Thread(deleter).start();

			Object v = networkAvailable.e_4;
			if(v == LiveData.k) v = null;
			Boolean available = (Boolean)v;

			// A network state that was never set counts as offline.
			if(available!=null? available : false)
			{
				RegistrationTask rt = new RegistrationTask(this, account, new zk0(context, 0xc));
				// All three tasks go to the thread pool, so they run at the same time instead of
				// queueing on AsyncTask's serial default. The login and profile tasks both receive
				// rt.
				rt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new LoginTask(rt, account.user, account.password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				new ProfileTask(rt, account).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else
			{
				// no network available
				result.code=-8;
				handleLogonFailure(context, result);
			}
		}
		else handleLogonFailure(context, result);
	}

	@Override
	public void onRegistered(TaskResult result, AccountData account)
	{
		// State 2 marks a finished registration and state 1 a failed logon, so logonState
		// observers tell them apart by this field.
		result.state = 2;
		Context context = getContext();

		if(result.code==1)
		{
			// Credentials are saved only on success. The state and toast are published either way.
			UserPrefs.saveUser(context,account);
		}
		logonState.i(result);

		if(toastEnabled) Toast.makeText(
			context,
			context.getResources().getString(result.code==1? R.string.logon_toast_success : R.string.logon_toast_error),
			Toast.LENGTH_LONG
		)
		.show();
	}

	public final Context getContext()
	{
		return this.c.getApplicationContext();
	}

	/**
	 * Marks the result failed, stops loading and publishes it. With code 0 the toast also carries
	 * the input-error text.
	 */
	public final void handleLogonFailure(Context context, TaskResult result)
	{
		result.state=1;
		loading.i(false);
		logonState.i(result);

		if(toastEnabled)
		{
			String message = context.getResources().getString(R.string.logon_toast_error);
			if(result.code == 0)
				message = c_2.c(message)
				.append(context.getResources().getString(R.string.logon_toast_input_error) )
				.toString();
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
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
			// modelClass is ignored and every request gets a LogonViewModel, so this factory fits
			// only LogonViewModel lookups.
			return (T) new LogonViewModel( application );
		}
	}
}
