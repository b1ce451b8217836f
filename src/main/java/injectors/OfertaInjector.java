/*
 * Adds nothing to PeriodicUpdater: it passes on its handler, script LiveData and source, and
 * exists to name the oferta script's updater.
 */
package injectors;

import android.os.Handler;

import androidx.lifecycle.MutableLiveData;

import app.ui.survey.PeriodicUpdater;

/**
 * Hands the course-offer (oferta) script to the web mode's page once a second until the page stops it (Udeapp.stopOfertaInjector).
 */
public class OfertaInjector extends PeriodicUpdater {
    public OfertaInjector(Handler handler, MutableLiveData<String> script, String source) {
        super(handler, script, source);
    }
}
