/*
 * Backs the boleta screen. The constructor reads, on the calling thread, the ciclo, average and
 * subject rows for the current session and career from local SQLite tables. It overlays custom
 * colors or averages saved per subject and publishes the results through messageEvent,
 * promedioLiveData and materiasLiveData; because it uses setValue, it must run on the main thread.
 * loadSummaries starts PromedioTask and BoletaTask on the thread pool, with this object as host
 * and listener, and savePage hands HTML to HtmlExportTask. AppState.instance.session and
 * AppState.currentCareer() must be set before construction.
 */
package com.jalvivia.udege.ui.boleta;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;

import com.jalvivia.udege.R;

import app.database.AveragesTable;
import app.database.BoletaTable;
import app.database.CustomTable;
import app.export.HtmlExportTask;
import logging.Logger;
import model.BoletaItem;
import app.session.AppState;
import app.session.SyncManager;
import sgp.BoletaTask;
import sgp.PromedioTask;
import app.ui.BaseViewModel;
import app.ui.binding.StateObserver;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

// ViewModel of the boleta screen
public class BoletaViewModel extends BaseViewModel implements
    BoletaTask.BoletaHost,
    PromedioTask.PromedioListener {
  /**
   * Average shown as text; it falls back to the promedio_default_value string when no Promedios
   * row matches.
   */
  public MutableLiveData<String> promedioLiveData = new MutableLiveData<>();
  public MutableLiveData<List<BoletaItem>> materiasLiveData = new MutableLiveData<>();
  public boolean dataLoaded = true;
  public boolean hasRows = false;

  public BoletaViewModel(@NonNull Application application) {
    super(application);

    // The title stays "Boleta" unless a ciclo is found below.
    messageEvent.setValue("Boleta");

    // Get ciclo name from database
    var boletaTable = new BoletaTable(getContext());
    var db = boletaTable.getDatabase();
    var session = AppState.instance.session;

    var sessionId = session.id;
    var carreraId = AppState.currentCareer().id;
    var cols = new String[] { "ciclo" };
    var where = "user_id =? AND carrera_id =?";

    var args = new String[] {
        String.valueOf(sessionId),
        String.valueOf(carreraId)
    };

    // Grouping by ciclo yields one row per distinct ciclo; with no sort order, the first row
    // SQLite returns supplies the title.
    var boletaCursor = db.query(
        "Boleta",
        cols,       /* Columns */
        where,      /* Filter */
        args,       /* Arguments */
        "ciclo", /* Group by */
        null, /* Having */
        null      /* Sort order */
    );

    // Stays empty when the user has no rows, and that empty ciclo is also passed to loadCustom
    // below.
    String ciclo = "";
    if (boletaCursor.moveToFirst()) {
      ciclo = boletaCursor.getString(0);
    }
    // done with the cursor
    boletaCursor.close();

    if (!ciclo.isEmpty()) {
      messageEvent.setValue("Boleta " + ciclo);
    }

    // Load promedio from database
    var avgTable = new AveragesTable(getContext());

    session = AppState.instance.session;
    sessionId = session.id;
    carreraId = AppState.currentCareer().id;
    var defaultAverage = getString(R.string.promedio_default_value);

    var avgArgs = new String[] {
        String.valueOf(sessionId),
        String.valueOf(carreraId)
    };

    var avgCols = new String[] { "promedio" };
    var avgWhere = "user_id =? AND carrera_id =?";

    var cursor = avgTable.getDatabase().query(
        "Promedios",
        avgCols,    /* Columns */
        avgWhere, /* Filter */
        avgArgs,    /* Arguments */
        null,       /* Group by */
        null,       /* Having */
        null        /* Sort order */
    );

    var avg = defaultAverage;
    if (cursor.moveToFirst()) {
      avg = cursor.getString(0);
    }
    // done with the cursor
    cursor.close();

    promedioLiveData.setValue(avg);

    session = AppState.instance.session;
    sessionId = session.id;
    carreraId = AppState.currentCareer().id;

    var boletaList = new ArrayList<BoletaItem>();

    var boletaArgs = new String[]{
        String.valueOf(sessionId),
        String.valueOf(carreraId),
    };

    // Selects every column, so the loop below depends on the column positions of the Boleta table.
    boletaCursor = boletaTable.getDatabase().query(
        "Boleta",
        null,
        "user_id =? AND carrera_id =?",
        boletaArgs,
        null,
        null,
        null
    );

    if (boletaCursor.moveToFirst()) {
      BoletaItem boletaItem;

      do {
        boletaItem = new BoletaItem();

        // Column 3 goes to field 1 and columns 4 to 8 go to fields 3 to 7, so i = 6 sets field 5;
        // field 2 is never set here.
        for (byte i = 3; i < 9; i++) {
          if (i == 3) {
            boletaItem.setField((byte) 1, boletaCursor.getString(i));
          } else {
            boletaItem.setField((byte) (i - 1), boletaCursor.getString(i));
          }
        }

        boletaList.add(boletaItem);
      } while (boletaCursor.moveToNext());
    }

    // done with the cursor
    boletaCursor.close();

    // Set custom data modified by user
    var customTable = new CustomTable(getContext());
    var pidm = session.id;

    if (boletaList.size() > 0) {
      for (var item : boletaList) {
        // Fresh arrays per subject stop one subject's values from carrying over to the next. -1
        // marks absent data after loadCustom, and colors win, so averages apply only when no
        // colors were stored.
        byte[] out_bytes = new byte[] { -1, -1 };
        float[] out_floats = new float[] { -1.0f, -1.0f, -1.0f };

        customTable.loadCustom(
            pidm,
            AppState.currentCareerName(),
            ciclo,
            item.subjectCode,
            out_bytes,
            out_floats
        );

        if (out_bytes[0] != -1) {
          item.setColors(out_bytes);
        } else if (out_floats[0] != -1.0f) {
          item.setAverages(out_floats);
        }
      }
    }

    // Published even when empty, so observers receive an empty list rather than no value.
    materiasLiveData.setValue(boletaList);

  }

  /**
   * Starts the grades and boleta tasks on the thread pool, each only if login validates.
   * refreshing reports only whether the boleta task started.
   */
  public void loadSummaries() {
    // Grades task parameters
    var gradeParams = new LinkedHashMap<String, Object>();

    var session = AppState.instance.session;
    gradeParams.put("pidmp", session.pidm);
    gradeParams.put("majrP", AppState.currentCareerName());

    // A trailing A or B becomes 10 or 20 and dashes are dropped, so "12-B" becomes "1220"; replace
    // changes every A or B in the string, not just the last.
    if (AppState.currentCareer().sistema == 1 && session.careers.size() > 1) {
      // Only include the ciclo when the career flag is 1 and the user has
      // more than one career
      var cicloName = AppState.currentCareer().ultimoCiclo;

      if (cicloName.endsWith("A")) {
        cicloName = cicloName.replace("A", "10");
      } else if (cicloName.endsWith("B")) {
        cicloName = cicloName.replace("B", "20");
      }

      if (cicloName.contains("-")) {
        cicloName = cicloName.replace("-", "");
      }

      gradeParams.put("cicloaP", cicloName);
    }

    // Initialize and execute grades task
    var syncManager = SyncManager.instance;

    // The grades task runs only if login validates at this point; a failed check skips it
    // silently.
    if (syncManager.validateLogin()) {
      var task = new PromedioTask(this, gradeParams);
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Boleta task parameters
    var boletaParams = new LinkedHashMap<String, Object>();

    boletaParams.put("pidmp", session.pidm);
    boletaParams.put("majrP", AppState.currentCareerName());

    // Whether the boleta task was started
    var done = false;

    // Repeats the grades task's ciclo rule, so both tasks receive the same cicloaP.
    if (AppState.currentCareer().sistema == 1 && session.careers.size() > 1) {
      // Only include the ciclo when the career flag is 1 and the user has
      // more than one career
      var cicloName = AppState.currentCareer().ultimoCiclo;

      if (cicloName.endsWith("A")) {
        cicloName = cicloName.replace("A", "10");
      } else if (cicloName.endsWith("B")) {
        cicloName = cicloName.replace("B", "20");
      }

      if (cicloName.contains("-")) {
        cicloName = cicloName.replace("-", "");
      }

      boletaParams.put("cicloaP", cicloName);
    }

    // Create and execute boleta task
    var customTable = new CustomTable(getContext());

    var sessionId = session.id;

    // Pending syncs are retried before the second login check, which decides only the boleta task.
    syncManager.retryPendingSync();

    if (syncManager.validateLogin()) {
      var boletaTask = new BoletaTask(this, boletaParams, customTable, sessionId);
      boletaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      done = true;
    }

    refreshing.setValue(done);

  }

  /**
   * Reloads once when the network comes back; offline with no rows shown, the offline panel.
   */
  public void onNetworkChanged(Boolean active) {
    // A new StateObserver with mode 0 is built per call and not kept.
    new StateObserver(this, 0).onChanged(active);
  }

  public final void savePage(StringBuilder builder) {
    // Null or empty content writes nothing and creates no folder.
    if (builder == null || builder.toString().isEmpty()) {
      return;
    }
    var outputFolder = getContext().getFilesDir();

    try {
      var pidm = AppState.instance.session.id;
      var targetPath = outputFolder.getAbsolutePath();
      // For session id 42 the file is <filesDir>/user_42/html/boleta.html, and it is replaced on
      // each save.
      targetPath += "/user_" + pidm;
      var htmlPath = targetPath + "/html";
      var file = new java.io.File(htmlPath);

      // The result of mkdirs is ignored; if the folder is still missing, opening the stream throws
      // FileNotFoundException, which is logged below.
      file.mkdirs();

      var name = "boleta" + ".html";
      // The stream is opened on the calling thread and handed with the builder to a task run on
      // the thread pool.
      var fos = new java.io.FileOutputStream(new java.io.File(file, name));

      var task = new HtmlExportTask(fos, builder);
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      Logger.logError(e);
    }
  }

  public static class ViewModelFactory implements ViewModelProvider.Factory {
    public final Application application;

    public ViewModelFactory(Application application) {
      this.application = application;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
      // modelClass is ignored, so the unchecked cast yields a BoletaViewModel whatever class is
      // requested; a caller expecting another class gets ClassCastException.
      return (T) new BoletaViewModel(application);
    }
  }
}
