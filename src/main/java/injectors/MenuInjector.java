/*
 * Adds nothing to PeriodicUpdater: it passes on its handler, script LiveData and source, and
 * exists to name the menu script's updater.
 */
package injectors;

import android.os.Handler;

import androidx.lifecycle.MutableLiveData;

import app.ui.survey.PeriodicUpdater;

/**
 * Hands the system's menu script to the web mode's page once a second until the page stops it (Udeapp.stopMenuInjector).
 */
public class MenuInjector extends PeriodicUpdater {
    public MenuInjector(Handler handler, MutableLiveData<String> script, String source) {
        super(handler, script, source);
    }
}
