/*
 * Opens one private SharedPreferences file by name and resolves setting keys from string
 * resources, so callers read values through getKey with a resource id rather than a literal key.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A preferences file and the keys of its settings, which are string resources.
 */
public class BasePreferences {
    public final Context context;
    public final String prefsName;
    public final SharedPreferences preferences;

    public BasePreferences(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
        this.preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public String getKey(int resId) {
        return context.getString(resId);
    }
}
