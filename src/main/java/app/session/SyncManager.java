package app.session;

import common.Helpers;
import events.ConsumableEvent;

import android.content.Context;
import android.os.AsyncTask;


import com.jalvivia.udege.ui.main.MainViewModel;

import app.model.AccountData;

import events.MessageEvent;
import app.task.TaskResult;

import app.network.ConnectionGate;
import app.network.ConnectionGateRunner;

import sgp.LoginTask;

/**
 * Controla el inicio de sesión de usuario en IXTAVEL: sólo una ejecución a la vez; si no puede
 * iniciarse, queda marcada como pendiente.
 *
 * Los resultados se envían al {@link SyncListener} registrado.
 */
public class SyncManager implements LoginTask.LoginListener {

	public static final SyncManager instance = new SyncManager();

	public boolean pending = false;
	/**
	 * Cleared only in onResult; until then every startSync call just marks the sync as pending.
	 */
	public boolean running = false;
	public SyncListener listener;

	public interface SyncListener {}

	public static void startSync(String username, String password) {
		// Verifica que la sesión esté activa y que no haya una ejecución en curso
		if (AppState.isSignedIn() && !instance.running) {
			// Ejecuta el inicio de sesión en el ThreadPool de AsyncTask; el resultado vuelve a onResult
			instance.running = true;
			instance.pending = false;
			new LoginTask(instance, username, password).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// Marca como pendiente una nueva sincronización, 1 a la vez, no acumulables
			instance.pending = true;
		}
	}

	/**
	 * Returns true only when loginStatus is 1. A status of -1 also shows the invalid-credentials
	 * message. listener must be a MainViewModel.
	 */
	public final boolean validateLogin() {

		// Muestra al usuario el error por el que se sale del proceso
		if(!AppState.isSignedIn()) {
			if (AppState.instance.session.loginStatus == -1)
				((MainViewModel)listener).messageState.setValue(new MessageEvent<>("Los datos de ingreso a IXTAVEL no son v\u00e1lidos."));

			return false;
		}

		return true;
	}

	@Override
	public void onResult(TaskResult result) {
		// Cleared first, so a retry can start whatever the outcome.
		running = false;

		final byte code = result.status;
		if (code == 1) {
			// Inicia la obtención de datos
			final ConnectionGate connectionGate = new ConnectionGate();
			final Thread thread = new Thread(new ConnectionGateRunner(connectionGate));
			thread.start();
		} else {
			// Any result other than 1 leaves a sync pending for retryPendingSync.
			this.pending = true;

			if (listener != null) {
				final MainViewModel viewModel = (MainViewModel) listener;
				if (code == 0 && result.errorType == 3) {
					// Datos de ingreso rechazados: marca la sesión como inválida y avisa al usuario
					Context context = viewModel.getContext();
					// A loginStatus of -1 makes isSignedIn false, so later startSync calls
					// only mark pending.
					AppState.instance.session.loginStatus = -1;
					new Thread(new LoginStatusUpdater(context, 1)).start();
					Helpers.fireEvent(viewModel.errorState);
					viewModel.messageState.setValue(new MessageEvent<>("Los datos de ingreso a IXTAVEL no son v\u00e1lidos."));
				}
			}
		}
	}

	/**
	 * Retries with the credentials of the current session. AppState.instance.session must be set.
	 */
	public final void retryPendingSync() {
		if (pending) {
			final AccountData user = AppState.instance.session;
			startSync(user.code, user.nip);
		}
	}
}
