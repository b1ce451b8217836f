/*
 * Builds the privacy settings page. It has an analytics switch whose summary and AppState flag
 * follow each change, and a row that opens the privacy policy address in an external viewer.
 */
package com.jalvivia.udege.ui.preferences;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import logging.Logger;
import app.session.AppState;

import com.jalvivia.udege.R;

public class PrivacyScreen extends Screen
{
    @java.lang.Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.privacy, rootKey);
        setScreenTitle(getString(R.string.pref_privacy_category));
        SwitchPreference pref_allow_analytics = findPreference(getString(R.string.pref_allow_analytics_k));
        if (pref_allow_analytics != null)
        {
            // The initial summary comes from AppState.instance.analyticsAllowed, not from the
            // switch's stored value.
            setAllowAnalyticsSummary(pref_allow_analytics, AppState.instance.analyticsAllowed);
            pref_allow_analytics.setOnPreferenceChangeListener((changedPreference, newValue) -> applyAnalyticsAllowed(pref_allow_analytics, changedPreference, newValue));
        }
        Preference pref_privacy_policy = findPreference(getString(R.string.pref_privacy_policy_k));
        if (pref_privacy_policy != null)
        {
            pref_privacy_policy.setOnPreferenceClickListener(this::launchPrivacyPolicy);
        }
    }

    private void setAllowAnalyticsSummary(SwitchPreference pref_allow_analytics, boolean allowed)
    {
        int id = allowed ? R.string.pref_allow_analytics_s_enabled : R.string.pref_allow_analytics_s_disabled;
        pref_allow_analytics.setSummary(pref_allow_analytics.getContext().getString(id));
    }

    private boolean applyAnalyticsAllowed(SwitchPreference pref_allow_analytics, Preference changedPreference, Object new_value)
    {
        boolean value = (Boolean) new_value;
        setAllowAnalyticsSummary(pref_allow_analytics, value);
        // Updating AppState here keeps the in-memory flag in step with the switch. Returning true
        // lets the switch store the value.
        AppState.instance.analyticsAllowed = value;
        return true;
    }

    private boolean launchPrivacyPolicy(Preference pref_privacy_policy)
    {
        Uri addr = Uri.parse(getString(R.string.privacy_policy_url));
        Intent launch = new Intent(Intent.ACTION_VIEW, addr);
        try
        {
            // If no installed app can handle the address, the error is logged and the click still
            // counts as handled.
            startActivity(launch);
        }
        catch (ActivityNotFoundException e)
        {
            Logger.logError(e);
        }
        return true;
    }
}
