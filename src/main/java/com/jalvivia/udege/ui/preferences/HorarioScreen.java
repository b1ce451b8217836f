/*
 * Builds the schedule settings page and copies each change into a field of the shared AppState.
 * Every change listener returns true, which lets the preference framework store the new value as
 * well. The title color list is the only row whose current choice is restored by hand from the
 * per-user preferences before its listener is attached. The static methods forward to the private
 * listeners.
 */
package com.jalvivia.udege.ui.preferences;

import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.session.AppState;

import com.jalvivia.udege.R;

public class HorarioScreen extends Screen
{
    @java.lang.Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.horario, rootKey);
        setScreenTitle(getString(R.string.horario));
        SwitchPreference formatoHoras = findPreference(getString(R.string.pref_time_format_k));
        if (formatoHoras != null)
        {
            formatoHoras.setOnPreferenceChangeListener(this::applyTimeFormat24);
        }
        ListPreference colorTitulo = findPreference(getString(R.string.pref_title_color_mode_k));
        if (colorTitulo != null)
        {
            // The stored mode is a numeric string used as the list position. A stored "2" selects
            // the third entry, and a missing value falls back to "0", the first entry.
            colorTitulo.setValueIndex(Integer.parseInt(userPrefs.preferences.getString(userPrefs.getKey(R.string.pref_title_color_mode_k), "0")));
            colorTitulo.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
            colorTitulo.setOnPreferenceChangeListener(this::applyTitleColorMode);
        }
        SwitchPreference indicadorTiempo = findPreference(getString(R.string.pref_time_indicator_k));
        if (indicadorTiempo != null)
        {
            indicadorTiempo.setOnPreferenceChangeListener(this::applyTimeIndicator);
        }
        SwitchPreference efectoTitulo = findPreference(getString(R.string.pref_title_marquee_k));
        if (efectoTitulo != null)
        {
            efectoTitulo.setOnPreferenceChangeListener(this::applyTitleMarquee);
        }
    }

    /**
     * Static forwarder to applyTitleMarquee that returns its result.
     */
    public static boolean setTitleMarquee(HorarioScreen screen, Preference efectoTitulo, Object newValue)
    {
        return screen.applyTitleMarquee(efectoTitulo, newValue);
    }

    private boolean applyTitleMarquee(Preference efectoTitulo, Object newValue)
    {
        AppState.instance.titleMarquee = (Boolean) newValue;
        return true;
    }

    /**
     * Static forwarder to applyTitleColorMode that returns its result.
     */
    public static boolean handlePreferenceChange(HorarioScreen screen, Preference modoColorTitulo, Object newValue)
    {
        return screen.applyTitleColorMode(modoColorTitulo, newValue);
    }

    private boolean applyTitleColorMode(Preference modoColorTitulo, Object newValue)
    {
        // The list passes its entry value as a string, so it is parsed to the integer mode; for
        // example, "1" becomes 1.
        AppState.instance.titleColorMode = Integer.parseInt(String.valueOf(newValue));
        return true;
    }

    private boolean applyTimeIndicator(Preference indicadorHora, Object newValue)
    {
        AppState.instance.timeIndicator = (Boolean) newValue;
        return true;
    }

    private boolean applyTimeFormat24(Preference formatoHoras, Object newValue)
    {
        AppState.instance.timeFormat = (Boolean) newValue;
        return true;
    }
}
