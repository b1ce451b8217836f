package com.jalvivia.udege.ui.preferences;

import android.os.Bundle;
import android.support.v4.media.c_2;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import app.session.AppState;

import com.jalvivia.udege.R;

/**
 * Appearance settings screen for dark mode and theme color.
 */
public class ThemeScreen extends Screen
{
    @java.lang.Override
    public void onCreatePreferences(Bundle s, String s1)
    {
        super.onCreatePreferences(s, s1);
        setPreferencesFromResource(R.xml.theme, s1);
        setScreenTitle(getString(R.string.apariencia));
        ListPreference modoOscuro = findPreference(getString(R.string.pref_dark_mode_k));
        if (modoOscuro != null)
        {
            // The stored value is text, and one less than its number is passed, e.g. default "3"
            // gives 2.
            modoOscuro.L(Integer.parseInt(userPrefs.sharedPrefs.getString(userPrefs.key(R.string.pref_dark_mode_k), "3")) - 1);
            modoOscuro.c0 = ListPreference.b_2.b();
            modoOscuro.p();
        }
        ListPreference colorTema = findPreference(getString(R.string.pref_theme_color_k));
        if (colorTema != null)
        {
            // The theme color is stored by name, with "udeapp" when unset.
            colorTema.K(userPrefs.sharedPrefs.getString(userPrefs.key(R.string.pref_theme_color_k), "udeapp"));
            colorTema.c0 = ListPreference.b_2.b();
            colorTema.p();
            colorTema.v = this::applyThemeColor;
        }
    }

    private boolean applyThemeColor(Preference colorTema, Object value)
    {
        // The new value's text is stored first, then themeChanged is signalled.
        AppState.instance.themeColor = value.toString();
        c_2.d(mViewModel.themeChanged);
        return true;
    }
}
