/*
 * Receives observed values and preference changes for several screens, and picks its reaction from
 * kind. Kind 0 updates the week fragment's day indicators, 1 updates the logon fragment's
 * remaining-attempts display, 2 rebinds the main activity header, and any other value shows a
 * registration timeout snackbar. target and the observed value must have the types that kind
 * expects, or a cast throws ClassCastException. One-shot events are cleared by setting pending to
 * false after handling, so a value delivered again does not repeat the action. Preference changes
 * go to HorarioScreen whatever kind holds.
 */
package app.schedule.events;

import android.view.View;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.horario.WeekFragment;
import com.jalvivia.udege.ui.logon.LogonFragment;
import com.jalvivia.udege.ui.main.MainActivity;
import com.jalvivia.udege.ui.preferences.HorarioScreen;
import com.jalvivia.udege.ui.registro.RegistroFragment;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import events.ConsumableEvent;
import app.ui.handlers.LogonDismissListener;
import lombok.AllArgsConstructor;

import java.util.Objects;

/**
 * Observer and preference change listener whose reaction depends on {@code kind}.
 */
@AllArgsConstructor
public final class MultiDispatchListener implements Observer<Object>,
        Preference.OnPreferenceChangeListener {
    public final Object target;
    public final int kind;

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0:
                WeekFragment fragment = (WeekFragment) target;
                // A null value throws NullPointerException while unboxing.
                byte new_day = (Byte) value;
                // Indicators change only when the day differs from the view model's dayOfWeek.
                // The matching index is shown; the others become INVISIBLE and keep their layout
                // space.
                if (fragment.viewModel.dayOfWeek != new_day) {
                    // Example: new_day 2 with five indicators leaves index 2 visible and indices
                    // 0, 1, 3 and 4 invisible.
                    for (byte i = 0; i < fragment.dayIndicators.size(); i++) {
                        fragment.dayIndicators.get(i).setVisibility((new_day == i) ? View.VISIBLE : View.INVISIBLE);
                    }
                }
                break;
            case 1:
                LogonFragment logonFragment = (LogonFragment) target;
                int wrong_attempts = (Integer) value;
                // Zero wrong attempts hides both the divider and the counter; any other count
                // shows them.
                logonFragment.attemptsDivider.setVisibility((wrong_attempts == 0) ? View.GONE : View.VISIBLE);
                logonFragment.remainingAttempts.setVisibility((wrong_attempts == 0) ? View.GONE : View.VISIBLE);
                if (wrong_attempts != 0) {
                    // Example: 3 wrong gives 2 left, shown in red because it is not above 2; 1
                    // wrong gives 4 left, shown in orange; 7 wrong gives -2, clamped to 0.
                    int left_attempts = 5 - wrong_attempts;
                    if (left_attempts < 0) left_attempts = 0;
                    int color_attempt = ContextCompat.getColor(logonFragment.layout.getContext(),
                            (left_attempts > 2) ? R.color.status_orange : R.color.status_red);
                    logonFragment.remainingAttempts.setTextColor(color_attempt);
                    logonFragment.remainingAttempts.setText(logonFragment.getString(R.string.logon_retries_left, left_attempts));
                    // The warning dialog appears only while the view model's warningShown is true;
                    // the button has no listener and just closes the dialog, and closing it calls
                    // LogonDismissListener with the fragment.
                    if (logonFragment.viewModel.warningShown) {
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(logonFragment.layout.getContext());
                        builder.setTitle(R.string.logon_warning_title);
                        builder.setMessage(R.string.logon_warning_message);
                        builder.setPositiveButton(logonFragment.getString(R.string.bttn_accept), null);
                        LogonDismissListener dismissListener = new LogonDismissListener(logonFragment);
                        builder.setOnDismissListener(dismissListener);
                        builder.show();
                    }
                }
                break;
            case 2:
                MainActivity activity = (MainActivity) target;
                ConsumableEvent headerEvent = (ConsumableEvent) value;
                // A null target fails here before the event is inspected.
                Objects.requireNonNull(activity);
                if (headerEvent.pending) {
                    activity.bindHeader(activity.headerView);
                    // Clearing pending after binding keeps a second delivery of the same event
                    // from binding again.
                    headerEvent.pending = false;
                }
                break;
            default:
                RegistroFragment registroFragment = (RegistroFragment) target;
                ConsumableEvent timeOut = (ConsumableEvent) value;
                Objects.requireNonNull(registroFragment);
                if (timeOut.pending) {
                    Snackbar.make(registroFragment.rootLayout, R.string.registro_sb_time_over, BaseTransientBottomBar.LENGTH_SHORT).show();
                    timeOut.pending = false;
                }
                break;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // Returns setTitleMarquee's result, which Android treats as whether to save the new value;
        // target must be a HorarioScreen whatever kind holds.
        return HorarioScreen.setTitleMarquee((HorarioScreen) target, preference, value);
    }
}
