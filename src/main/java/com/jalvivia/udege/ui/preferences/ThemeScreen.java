/*
 * Builds the appearance settings page and restores the dark mode and theme color lists from the
 * per-user preferences. Only a theme color change is pushed to AppState and announced through the
 * view model's themeChanged event.
 */
package com.jalvivia.udege.ui.preferences;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import events.ConsumableEvent;
import app.session.AppState;

import com.jalvivia.udege.R;

public class ThemeScreen extends Screen
{
    @java.lang.Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.theme, rootKey);
        setScreenTitle(getString(R.string.apariencia));
        ListPreference modoOscuro = findPreference(getString(R.string.pref_dark_mode_k));
        if (modoOscuro != null)
        {
            // The stored dark mode is one-based while list positions are zero-based. The default
            // "3" selects position 2, and a stored "1" selects position 0.
            modoOscuro.setValueIndex(Integer.parseInt(userPrefs.preferences.getString(userPrefs.getKey(R.string.pref_dark_mode_k), "3")) - 1);
            modoOscuro.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
        }
        ListPreference colorTema = findPreference(getString(R.string.pref_theme_color_k));
        if (colorTema != null)
        {
            // Theme color is restored by its entry value rather than by its position.
            colorTema.setValue(userPrefs.preferences.getString(userPrefs.getKey(R.string.pref_theme_color_k), "udeapp"));
            colorTema.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
            colorTema.setOnPreferenceChangeListener(this::applyThemeColor);
        }
    }

    /**
     * Static forwarder to applyThemeColor that returns its result.
     */
    public static boolean setThemeColor(ThemeScreen screen, Preference colorTema, Object value)
    {
        return screen.applyThemeColor(colorTema, value);
    }

    private boolean applyThemeColor(Preference colorTema, Object value)
    {
        // The value is kept in its string form, and themeChanged then notifies observers.
        AppState.instance.themeColor = value.toString();
        mViewModel.themeChanged.setValue(new ConsumableEvent());
        return true;
    }
}
