/*
 * Reacts to LiveData values for the logon, main and registro screens, and forwards preference
 * changes to HorarioScreen. Logon results and consumable events carry a flag that this code clears
 * after acting, so a value delivered again, as LiveData does for a new observer, is not acted on
 * twice. Logon results drive field enabling, error snackbars, the invalid-login feedback and
 * navigation to the welcome screen. Session events replay the registro action that was pending
 * when the session was lost.
 */
package app.data;

import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.logon.LogonFragment;
import com.jalvivia.udege.ui.logon.LogonViewModel;
import com.jalvivia.udege.ui.logon.WelcomeFragment;
import com.jalvivia.udege.ui.main.MainActivity;
import com.jalvivia.udege.ui.preferences.HorarioScreen;
import com.jalvivia.udege.ui.registro.RegistroFragment;
import com.jalvivia.udege.ui.registro.RegistroViewModel;

import events.ConsumableEvent;
import app.task.TaskResult;
import app.ui.handlers.AttemptUpdater;

import java.util.Objects;

/**
 * Shared callback that dispatches LiveData changes to the target selected by {@code kind},
 * and forwards preference changes.
 */
public final class UiObserver implements Observer, Preference.OnPreferenceChangeListener {
    public final int kind;
    public final Object target;

    /**
     * Kind 2 expects a LogonFragment target, kind 3 a MainActivity, and any other kind a
     * RegistroFragment. onPreferenceChange expects a HorarioScreen.
     */
    public UiObserver(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public void onChanged(Object obj) {
        switch (this.kind) {
            case 2:
                LogonFragment logonFragment = (LogonFragment) this.target;
                TaskResult taskResult = (TaskResult) obj;
                Objects.requireNonNull(logonFragment);
                // Handled results are ignored entirely, which makes the snackbar or navigation
                // happen once per result.
                if (!taskResult.handled) {
                    boolean enabled = true;
                    // Only status 1 disables the code and NIP fields. Every error or unknown
                    // status leaves them editable so the user can retry.
                    if (taskResult.status == 1) {
                        enabled = false;
                    }
                    logonFragment.codeLayout.setEnabled(enabled);
                    logonFragment.nipLayout.setEnabled(enabled);
                    // Negative statuses are transport or server failures, each shown as a short
                    // snackbar (duration -1 is LENGTH_SHORT); -6 and -5 share the I/O message.
                    switch (taskResult.status) {
                        case -8:
                            Snackbar.make(logonFragment.layout, R.string.logon_status_connection_lost, -1).show();
                            break;
                        case -7:
                            Snackbar.make(logonFragment.layout, R.string.logon_status_no_internet, -1).show();
                            break;
                        case -6:
                        case -5:
                            Snackbar.make(logonFragment.layout, R.string.logon_status_io_error, -1).show();
                            break;
                        case -4:
                            Snackbar.make(logonFragment.layout, R.string.logon_status_refused_error, -1).show();
                            break;
                        case -3:
                            Snackbar.make(logonFragment.layout, R.string.logon_status_time_out, -1).show();
                            break;
                        case -2:
                            // The HTTP code is formatted into the message, so a 500 response shows
                            // 500 in the text.
                            Snackbar.make(logonFragment.layout, logonFragment.getString(R.string.logon_status_bad_response, Integer.valueOf(taskResult.httpCode)), -1).show();
                            break;
                        case -1:
                            Snackbar.make(logonFragment.layout, R.string.logon_status_bad_connection, -1).show();
                            break;
                        case 0:
                            byte action = taskResult.action;
                            // Action 1 is a rejected login. The attempt updater runs before locked
                            // is read, so the lock dialog reflects the state after this attempt is
                            // counted. Action 2 reports empty input, and any other action shows
                            // nothing.
                            if (action == 1) {
                                LogonViewModel logonViewModel = logonFragment.viewModel;
                                Objects.requireNonNull(logonViewModel);
                                new AttemptUpdater(logonViewModel, 0).run();
                                Techniques techniques = Techniques.Shake;
                                YoYo.with(techniques).duration(1000).playOn(logonFragment.codeLayout);
                                YoYo.with(techniques).duration(1000).playOn(logonFragment.nipLayout);
                                Snackbar.make(logonFragment.layout, R.string.logon_sb_invalid_login, -1).show();
                                if (logonFragment.viewModel.locked) {
                                    MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(logonFragment.layout.getContext());
                                    alertBuilder.setTitle(R.string.logon_warning_title);
                                    alertBuilder.setMessage(R.string.logon_locked_message);
                                    alertBuilder.setPositiveButton(logonFragment.getString(R.string.bttn_accept), null);
                                    alertBuilder.show();
                                    break;
                                }
                            } else if (action == 2) {
                                Snackbar.make(logonFragment.layout, R.string.logon_sb_empty_ingreso, -1).show();
                                break;
                            }
                            break;
                        case 1:
                            WelcomeFragment welcomeFragment = new WelcomeFragment();
                            // Status 1 is success: the welcome screen is added through the
                            // fragment's callbacks.
                            logonFragment.callbacks.addFragment(welcomeFragment);
                            break;
                        default:
                            Snackbar.make(logonFragment.layout, R.string.logon_status_unknown_error, -1).show();
                            break;
                    }
                    // Set after every branch, errors included, so the result is consumed whatever
                    // its status.
                    taskResult.handled = true;
                }
                break;
            case 3:
                MainActivity mainActivity = (MainActivity) this.target;
                ConsumableEvent updateEvent = (ConsumableEvent) obj;
                int mainState = MainActivity.STATE;
                Objects.requireNonNull(mainActivity);
                // loadAvatar runs only once per event because pending is cleared right after.
                if (updateEvent.pending) {
                    mainActivity.loadAvatar();
                    updateEvent.pending = false;
                    break;
                }
                break;
            default:
                RegistroFragment registroFragment = (RegistroFragment) this.target;
                ConsumableEvent sessionEvent = (ConsumableEvent) obj;
                int registroState = RegistroFragment.INITIAL_STATE;
                Objects.requireNonNull(registroFragment);
                if (sessionEvent.pending) {
                    // Toast duration 1 is LENGTH_LONG. The session check is requested before the
                    // pending action is repeated.
                    Toast.makeText(registroFragment.rootLayout.getContext(), R.string.ts_recovering_session, 1).show();
                    registroFragment.mainViewModel.checkSession();
                    RegistroViewModel registroViewModel = registroFragment.registroViewModel;
                    byte mode = registroViewModel.mode;
                    // The view model's mode selects the action to repeat: 0 refreshes, 1 saves the
                    // selected ids, and 2 deletes the selected item; any other mode only rechecks
                    // the session.
                    if (mode != 0) {
                        if (mode != 1) {
                            if (mode == 2) {
                                registroViewModel.deleteItem(registroViewModel.selectedItem);
                            }
                        } else {
                            registroViewModel.saveSelection(registroViewModel.selectedIds);
                        }
                    } else {
                        // pendingRefresh is set before refresh is called. A refreshing value that
                        // has never been set counts as false.
                        registroViewModel.pendingRefresh = true;
                        Boolean refreshing = registroViewModel.refreshing.getValue();
                        registroViewModel.refresh(refreshing != null ? refreshing.booleanValue() : false);
                    }
                    // Cleared only when the event was pending, after the recovery steps, so a
                    // later delivery of the same event does nothing.
                    sessionEvent.pending = false;
                    break;
                }
                break;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        // The return value follows the listener contract: true lets the preference store the new
        // value, false rejects it.
        return HorarioScreen.handlePreferenceChange((HorarioScreen) this.target, preference, obj);
    }
}
