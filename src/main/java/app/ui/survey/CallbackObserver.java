/*
 * Acts on LiveData emissions according to kind: kind 0 loads each emitted string as a URL in the
 * survey fragment's WebView, and any other kind starts a schedule fetch when the emitted value is
 * true.
 */
package app.ui.survey;

import androidx.lifecycle.Observer;

import com.jalvivia.udege.ui.encuestas.EncuestaFragment;
import com.jalvivia.udege.ui.horario.ScheduleViewModel;

public final class CallbackObserver implements Observer {
    public final Object target; public final int kind;

    public CallbackObserver(Object target, int kind) {
        this.kind = kind; this.target = target;}

    @Override
    public void onChanged(Object o) {
        switch (kind) {
            case 0: EncuestaFragment fragment = (EncuestaFragment) target;
                String url = (String) o;
                fragment.webView.loadUrl(url);
                break;
            default: ScheduleViewModel viewModel = (ScheduleViewModel) target;
                Boolean available = (Boolean) o;
                // enabled is cleared before the fetch, so only the first true value while it is
                // set triggers a fetch. Later emissions do nothing until something sets enabled
                // again.
                if (available && viewModel.enabled) {
                    viewModel.enabled = false;
                    viewModel.visible = false;
                    viewModel.fetchSchedule();}
                break;}}}
