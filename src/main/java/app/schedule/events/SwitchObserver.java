/*
 * Reacts to observed values for several screens, picking its reaction from kind. Kind 0 shows a
 * pending message on the week fragment. Kind 1 tracks connectivity on the logon screen. Kind 2
 * shows a pending message inside a given FrameLayout. Kind 3 updates registration state when
 * connectivity changes. Any other value loads an HTML string into a web fragment's WebView.
 * Message events are consumed by clearing pending, so a redelivered event does not show a second
 * snackbar. target and the value must match what kind expects, or a cast throws.
 */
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
        switch (kind) {
            case 0:
                WeekFragment weekFragment = (WeekFragment) target;
                MessageEvent ev = (MessageEvent) event;
                Objects.requireNonNull(weekFragment);
                if (ev.pending) {
                    // The message is cast to CharSequence; a message of any other type throws
                    // ClassCastException.
                    Snackbar.make(weekFragment.stateContainer, (CharSequence) ev.message, Snackbar.LENGTH_SHORT).show();
                    ev.pending = false;
                }
                break;
            case 1:
                LogonFragment fragment = (LogonFragment) target;
                Boolean connected = (Boolean) event;
                Objects.requireNonNull(fragment);
                // Reload once the connection is back after it was lost.
                if (connected) {
                    LogonViewModel viewModel = fragment.viewModel;
                    // The flag limits this to one reload per loss: it is cleared before the task
                    // starts, so further true values do not start another reload. loading is set
                    // first, and the task then runs on the shared thread pool.
                    if (viewModel.connectionLost) {
                        viewModel.connectionLost = false;
                        viewModel.loading.setValue(true);
                        new ReloadLogonTask(viewModel).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    LogonViewModel viewModel = fragment.viewModel;
                    // The flag is set only once, but the lost-connection status is shown on every
                    // false value.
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
                RegistroViewModel registroViewModel = (RegistroViewModel) target;
                // This is an assignment, not a comparison: the value is stored in connected and then
                // tested. A null value throws while unboxing.
                if (registroViewModel.connected = (Boolean) event) {
                    // Online, the form is refreshed only while formEnabled is true.
                    if (registroViewModel.formEnabled) {
                        registroViewModel.refresh(false);
                    }
                } else {
                    if (registroViewModel.submitEnabled) {
                        AgendaTable agenda_table = new AgendaTable(registroViewModel.getAppContext());
                        // Offline with submitEnabled true, the agenda loads from the local table
                        // on the calling thread, since run() is called directly; statusCode is set
                        // to -2 only after that load returns.
                        new LoadAgendaTask(registroViewModel, agenda_table).run();
                        registroViewModel.statusCode.setValue((byte) -2);
                    }
                }
                break;
            default:
                WebFragment webFragment = (WebFragment) target;
                String html = (String) event;
                // The string is loaded as text/html content with empty base and history URLs.
                webFragment.webView.loadDataWithBaseURL("", html, "text/html", "ISO_8859_1", "");
                break;
        }
    }
}
