/*
 * Shows the top-level settings page from its XML resource.
 */
package com.jalvivia.udege.ui.preferences;

import android.os.Bundle;

import com.jalvivia.udege.R;

public class MainScreen extends Screen
{
    @java.lang.Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.main, rootKey);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The title is set on every resume rather than once, so it is restored when this page
        // becomes visible again after a sub-screen has set its own title.
        setScreenTitle(getString(R.string.configuracion));
    }
}
