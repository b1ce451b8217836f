/*
 * Loads the signed-in user's account statement from the local Estados table at construction and
 * publishes it as a headline and a list of items. refreshAccount retries any pending sync, then
 * starts an EstadoTask on the thread pool only if the login validates, and reports through
 * refreshing whether the task started. onNetworkChanged uses the loaded and hasRows flags in two
 * ways: it triggers a single reload when the network returns, and it sets statusCode to -1 when
 * offline with no rows shown. savePage writes the given HTML to a per-user file through a
 * background export task.
 */
package com.jalvivia.udege.ui.estado;

import android.app.Application;
import android.database.Cursor;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.database.BaseTable;
import app.database.EstadosTable;
import app.export.HtmlExportTask;
import logging.Logger;
import model.AccountStatusItem;
import app.session.AppState;
import app.session.SyncManager;
import app.ui.BaseViewModel;

import sgp.EstadoTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AccountStatusViewModel extends BaseViewModel implements EstadoTask.EstadoHost {

	// --- LIVEDATA -------------------------------------------------------------------------------

	public MutableLiveData<List<AccountStatusItem>> accountItems;
	public MutableLiveData<String> headline;

	// --- PROPERTIES -----------------------------------------------------------------------------

	// -- TASKS STATE --

	public boolean loaded = true, hasRows = false;

	// --- POJO -----------------------------------------------------------------------------------

	public AccountStatusViewModel(Application app) {

		super(app);

		// -- LIVEDATA --

		headline = new MutableLiveData<>();
		accountItems = new MutableLiveData<>();

		// -- LOAD THE ACCOUNT FROM THE LOCAL SQL DATABASE --

		messageEvent.setValue("Estado de cuenta");
		BaseTable table = new EstadosTable(getContext());
		long userId = AppState.instance.session.id;
		// Selects every column of the rows whose user_id matches the session id, so the column
		// positions read below depend on the table's column order.
		Cursor cursor = table.getDatabase().query(
				"Estados", null, "user_id =?",
				new String[] {String.valueOf(userId)}, null, null, null
		);
		List<AccountStatusItem> list = new ArrayList<>();
		if (cursor.moveToFirst()) {
			// The headline comes from column 8 of the first row only.
			headline.setValue(cursor.getString(8));
			do {
				AccountStatusItem accountStatusItem = new AccountStatusItem();
				// Columns 2 to 7 hold the fields of the item
				for (byte v = 0; v < 6; v++) {
					// Each item gets fields 0 to 5 from the row: v = 0 reads column 2, and v = 5
					// reads column 7.
					accountStatusItem.setField(v, cursor.getString(v + 2));
				}
				list.add(accountStatusItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// With no rows, an empty list is still published and headline stays unset.
		accountItems.setValue(list);

	}

	// --- BRIDGE ---------------------------------------------------------------------------------

	public void refreshAccount() {
		SyncManager syncManager = SyncManager.instance;
		syncManager.retryPendingSync();
		boolean started = false;
		if (syncManager.validateLogin()) {
			new EstadoTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			started = true;
		}
		// Set to false when login validation fails, because no task was started.
		refreshing.setValue(started);
	}

	/**
	 * Reloads once when the network comes back; offline with no rows shown, the offline panel.
	 */
	public void onNetworkChanged(Boolean connected) {
		if (connected) {
			if (loaded) {
				// Clearing loaded before the refresh means that later reconnects do nothing until
				// something sets loaded back to true.
				loaded = false;
				refreshAccount();
			}
		} else if (loaded && !hasRows) {
			// Fires only when no reload is in flight and no rows are shown.
			statusCode.setValue((byte) -1);
		}
	}

	public final void savePage(StringBuilder html) {
		// Null or empty HTML writes nothing.
		if (html == null || html.toString().isEmpty()) return;
		File rootPath = getContext().getFilesDir();
		try {
			String currentUserPath = rootPath.getAbsolutePath() + "/user_" + AppState.instance.session.id;
			String htmlPath = currentUserPath + "/html";
			File dir = new File(htmlPath);
			dir.mkdirs();
			// Every save uses the same name under files/user_<id>/html/, and opening a
			// FileOutputStream truncates the file, so a later save replaces the earlier one.
			String fileName = "estado_cuenta" + ".html";
			File htmlFile = new File(dir, fileName);
			FileOutputStream htmlStream = new FileOutputStream(htmlFile);
			HtmlExportTask htmlWriterTask = new HtmlExportTask(htmlStream, html);
			// The write happens on the thread pool, so savePage returns before the file is
			// complete.
			htmlWriterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.logError(e);
		}
	}

	// --- BRIDGE ---------------------------------------------------------------------------------

	public static class AccountStatusViewModelFactory implements ViewModelProvider.Factory {

		public final Application application;

		public AccountStatusViewModelFactory(Application application) {
			this.application = application;
		}

		@NonNull
		@SuppressWarnings("unchecked")
		@Override
		public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
			return (T) new AccountStatusViewModel(application);
		}

	}

}
