/*
 * Preferences for one account. User id 42 opens the file user_42.
 */
package prefs;

import android.content.Context;

import com.jalvivia.udege.R;

/**
 * The settings of one account, in the preferences file user_&lt;id&gt;.
 */
public class UserPreferences extends BasePreferences {
    public static final int VERSION = 1;

    public UserPreferences(Context context, long userId) {
        super(context, "user_" + userId);
    }

    public int getVersion() {
        // Returns VERSION when no version has been stored.
        return preferences.getInt("version", VERSION);
    }

    /**
     * The stored dark-mode choice, an AppCompatDelegate night mode.
     */
    public int getNightMode() {
        // The mode is stored as text and parsed here. A stored string that is not a number throws
        // NumberFormatException.
        return Integer.parseInt(preferences.getString(getKey(R.string.pref_dark_mode_k), "3"));
    }
}
