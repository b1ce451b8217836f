/*
 * Runs one of two jobs picked by kind, casting target and arg to what that job needs; any other
 * kind does nothing. Kind 1 writes four columns of the career's row and leaves the rest untouched.
 * Kind 2 ignores arg and arms the injectors in a fixed order: menu, night mode, then oferta.
 */
package tasks;

import android.content.ContentValues;

import app.database.CarrerasTable;
import app.model.Carrera;
import app.ui.BaseViewModel;
import app.ui.survey.PeriodicUpdater;
import com.jalvivia.udege.ui.webmode.WebModeViewModel;

/**
 * Kind 1, on its own thread: stores in the career's Carreras row what a fetched page said of it
 * (situation, last cycle, centre, campus).
 * Kind 2, posted on the web mode's Handler for every resource a page loads: re-arms each script
 * injector the page has stopped, so it runs again 500 ms later and keeps posting its script every
 * second until the page stops it through Udeapp. The night-mode script only while night is wanted.
 */
public final class ViewModelTask implements Runnable {
    public final Object target; public final Object arg; public final int kind;

    public ViewModelTask(Object target, Object arg, int kind) {
        this.kind = kind; this.target = target; this.arg = arg;}

    @Override
    public void run() {
        switch (kind) {
            case 1: Carrera carrera = (Carrera) arg; ContentValues values = new ContentValues();
                values.put("situacion", carrera.situacion); values.put("ultimo_ciclo", carrera.ultimoCiclo);
                values.put("centro", carrera.centro); values.put("sede", carrera.sede);
                // The update matches on the career's id; with no such row nothing is written and
                // no error is raised.
                new CarrerasTable(((BaseViewModel) target).getContext()).getDatabase()
                        .update("Carreras", values, "id = ?", new String[]{String.valueOf(carrera.id)});
                break;
            case 2: WebModeViewModel viewModel = (WebModeViewModel) target;
                arm(viewModel, viewModel.menuInjector);
                if (viewModel.nightModeInjection) {arm(viewModel, viewModel.nightModeInjector);}
                arm(viewModel, viewModel.ofertaInjector);
                break;}}

    private static void arm(WebModeViewModel viewModel, PeriodicUpdater injector) {
        // Clearing stopped before posting arms the injector only once.
        if (injector.stopped) {
            injector.stopped = false;
            viewModel.handler.postDelayed(injector, 500);}}}
