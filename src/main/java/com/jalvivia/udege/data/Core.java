package com.jalvivia.udege.data;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import androidx.appcompat.app.AppCompatDelegate;

import com.jalvivia.udege.R;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesConfiguration;

import app.database.CarrerasTable;
import app.database.IngresoTable;
import app.database.UsersTable;
import app.model.AccountData;
import prefs.UserPreferences;
import app.session.AppState;
import app.session.UserPrefs;

public class Core extends Application {
  @Override
  public void onCreate() {
    super.onCreate();

    // Retrieve settings
    var settings = getSharedPreferences(getPackageName() + "_preferences",
        Context.MODE_PRIVATE);

    // Load current user from preferences
    var prefCurrentK = getString(R.string.app_pref_current_user_k);

    // The file name follows the default shared preferences naming, package name plus
    // "_preferences". -1 means no current user, and only then is the user loading skipped.
    UserPrefs.instance.userId = settings.getLong(prefCurrentK, -1L);
    var hasCurrentUser =
        UserPrefs.instance.userId != -1L;

    if (hasCurrentUser) {
      // Read the current user from the sqlite database
      var userId = UserPrefs.instance.userId;
      var usersTable = new UsersTable(this);
      // If no row matches the id, the user stays as constructed, and careers and ingresos are
      // still loaded into it.
      var user = new AccountData((byte) 1);
      Cursor cursor = usersTable.getDatabase().query(
          "Usuarios",
          null,
          "id =?",
          new String[] { String.valueOf(userId) },
          null,
          null,
          null
      );
      if (cursor.moveToFirst()) {
        usersTable.readUser(cursor, user);
      }
      // The cursor is closed whether or not a row was found.
      cursor.close();

      // Read careers from the sqlite database
      var carreras = new CarrerasTable(this);
      user.careers = carreras.getCarreras(userId);

      // Read the ingresos of the user
      var ingresoTable = new IngresoTable(this);
      user.ingresos = ingresoTable.getIngresos(userId);

      // Restore the session of the current user
      AppState.loadSettings(user, this);

      // Apply the stored preference of the current user
      var userPreferences = new UserPreferences(this,
              AppState.instance.session.id);

      // Reads the theme for the session id set by AppState.loadSettings, so this must stay after
      // that call.
      AppCompatDelegate.setDefaultNightMode(userPreferences.getNightMode());
    }

    Purchases.setDebugLogsEnabled(true);

    // Initialize RevenueCat
    Purchases.configure(
        new PurchasesConfiguration
            .Builder(this, "goog_YOUR_REVENUECAT_API_KEY")
            .build()
    );
  }
}
