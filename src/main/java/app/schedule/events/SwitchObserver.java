package app.schedule.events;

import android.os.AsyncTask;
import android.widget.FrameLayout;

import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.horario.WeekFragment;
import com.jalvivia.udege.ui.logon.LogonFragment;
import com.jalvivia.udege.ui.logon.LogonViewModel;
import com.jalvivia.udege.ui.registro.RegistroViewModel;
import com.jalvivia.udege.ui.webview.WebFragment;

import app.database.AgendaTable;
import events.MessageEvent;
import app.logon.ReloadLogonTask;
import app.registro.LoadAgendaTask;
import lombok.AllArgsConstructor;

import java.util.Objects;

/**
 * Observer whose reaction to a change depends on {@code kind}; {@code target} is the
 * object it acts upon.
 */
@AllArgsConstructor
public final class SwitchObserver implements Observer<Object> {
    public final Object target;
    public final int kind;

    @Override
    public void onChanged(Object event) {
        // kind fixes the expected types of both target and event. A mismatch throws
        // ClassCastException.
        switch (kind) {
            case 0:
                WeekFragment fragment_1 = (WeekFragment) target;
                MessageEvent ev = (MessageEvent) event;
                Objects.requireNonNull(fragment_1);
                // LiveData delivers its latest value again to new observers. Clearing pending
                // makes sure each message is shown only once.
                if (ev.pending) {
                    Snackbar.make(fragment_1.stateContainer, (CharSequence) ev.message, Snackbar.LENGTH_SHORT).show();
                    ev.pending = false;
                }
                break;
            case 1:
                LogonFragment fragment = (LogonFragment) target;
                // A null value throws when it is unboxed in the condition below.
                Boolean loadLogged = (Boolean) event;
                Objects.requireNonNull(fragment);
                // Reload once the connection is back after it was lost.
                if (loadLogged) {
                    LogonViewModel viewModel = fragment.viewModel;
                    if (viewModel.connectionLost) {
                        // Cleared before the reload starts, so a repeated true value does not
                        // start a second reload.
                        viewModel.connectionLost = false;
                        viewModel.loading.setValue(true);
                        new ReloadLogonTask(viewModel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    LogonViewModel viewModel = fragment.viewModel;
                    // The lost-connection status is shown on every false value, even when the flag
                    // was already set.
                    if (!viewModel.connectionLost) viewModel.connectionLost = true;
                    fragment.showStatus(R.color.status_gray, fragment.getString(R.string.logon_status_connection_lost));
                }
                break;
            case 2:
                FrameLayout parentLayout = ((FrameLayout) target);
                MessageEvent messageEvent = (MessageEvent) event;
                if (messageEvent.pending) {
                    Snackbar.make(parentLayout, (CharSequence) messageEvent.message, Snackbar.LENGTH_SHORT)
                            .show();
                    messageEvent.pending = false;
                }
                break;
            case 3:
                RegistroViewModel viewModel_1 = (RegistroViewModel) target;
                // This is an assignment, not a comparison: the value is stored in connected and then
                // tested. A null value throws while unboxing.
                if (viewModel_1.connected = (Boolean) event) {
                    if (viewModel_1.formEnabled) {
                        viewModel_1.refresh(false);
                    }
                } else {
                    if (viewModel_1.submitEnabled) {
                        AgendaTable agenda_table = new AgendaTable(viewModel_1.getAppContext());
                        // run() executes on the calling thread, so the agenda is loaded before
                        // statusCode is updated.
                        new LoadAgendaTask(viewModel_1, agenda_table).run();
                        viewModel_1.statusCode.setValue((byte) -2);
                    }
                }
                break;
            default:
                WebFragment fragment_2 = (WebFragment) target;
                String html = (String) event;
                // The HTML is loaded with an empty base URL and an empty history URL.
                fragment_2.webView.loadDataWithBaseURL("", html, "text/html", "ISO_8859_1", "");
                break;
        }
    }
}
