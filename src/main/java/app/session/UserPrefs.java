/*
 * Records the signing-in account's id in the app-wide preferences file under
 * app_pref_current_user_k and loads that account's settings into AppState. It then stores the id
 * in the singleton. apply writes the preference asynchronously.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvivia.udege.R;

import app.model.AccountData;

/**
 * Guarda el id del último usuario en iniciar sesión y carga su configuración en {@link AppState}.
 */
public class UserPrefs {

    public final static UserPrefs instance = new UserPrefs();

    public long userId = -1;
    public AccountData user = null;

    public static void saveUser(Context context, AccountData accountData) {
        final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        final long id = accountData.id;
        final String key = context.getString(R.string.app_pref_current_user_k);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, id);
        editor.apply();

        // This sets AppState.session before userId is updated on the next line.
        AppState.loadSettings(accountData, context);
        UserPrefs.instance.userId = accountData.id;
    }
}
