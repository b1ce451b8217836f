/*
 * One Observer class drives four targets, and the type passed at construction picks which. Type 1
 * recovers the session for EstadoFragment. Type 2 turns a ForgotFragment task result into a
 * snackbar or hands success to the host. Type 3 restarts MainActivity. Any other value, including
 * 0, toggles WebModeFragment's loading view. The session, result and restart cases are guarded by
 * a pending or handled flag so each event is acted on once, while the web-mode case applies the
 * boolean on every change.
 */
package app.ui.binding;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.estado.EstadoFragment;
import com.jalvivia.udege.ui.logon.ForgotFragment;
import com.jalvivia.udege.ui.main.MainActivity;
import com.jalvivia.udege.ui.webmode.WebModeFragment;

import events.ConsumableEvent;
import app.task.TaskResult;

public final class EventObserver implements Observer {

    public final int type;
    public final Object target;

    public EventObserver(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onChanged(Object obj) {
        switch (this.type) {
            case 1: {
                EstadoFragment estadoFragment = (EstadoFragment) this.target;
                ConsumableEvent ev = (ConsumableEvent) obj;

                // Clearing pending after the toast and the refresh calls means a redelivered event
                // does not trigger a second recovery.
                if (ev.pending) {
                    Toast.makeText(
                            estadoFragment.totalTextView.getContext(),
                            R.string.ts_recovering_session,
                            Toast.LENGTH_LONG
                    ).show();

                    estadoFragment.mainViewModel.checkSession();
                    estadoFragment.accountStatusViewModel.refreshAccount();
                    ev.pending = false;
                }

                return;
            }

            case 2: {
                ForgotFragment forgotFragment = (ForgotFragment) this.target;
                TaskResult result = (TaskResult) obj;

                // handled plays the same role as pending. It is set once any status has been
                // shown, so a redelivered result raises no second snackbar.
                if (!result.handled) {
                    // 1 is success and hands off to the host. 0 is not found: the code field
                    // shakes and a long snackbar shows. -2 puts result.httpCode into its message,
                    // and -5 and -6 share one message. Unlisted statuses show the unknown-error
                    // text.
                    switch (result.status) {
                        case -1: {
                            Snackbar.make(forgotFragment.rootLayout, R.string.logon_status_bad_connection, Snackbar.LENGTH_SHORT).show();
                            break;
                        }

                        case -3: {
                            Snackbar.make(forgotFragment.rootLayout, R.string.logon_status_time_out, Snackbar.LENGTH_SHORT).show();
                            break;
                        }

                        case -4: {
                            Snackbar.make(forgotFragment.rootLayout, R.string.logon_status_refused_error, Snackbar.LENGTH_SHORT).show();
                            break;
                        }

                        case -5:
                        case -6: {
                            Snackbar.make(forgotFragment.rootLayout, R.string.logon_status_io_error, Snackbar.LENGTH_SHORT).show();
                            break;
                        }

                        case -7: {
                            Snackbar.make(forgotFragment.rootLayout, R.string.logon_status_no_internet, Snackbar.LENGTH_SHORT).show();
                            break;
                        }

                        case 1: {
                            forgotFragment.host.onRequestSent();
                            break;
                        }

                        case 0: {
                            YoYo.with(Techniques.Shake).duration(1000).playOn(forgotFragment.codeInputLayout);
                            Snackbar.make(forgotFragment.rootLayout, R.string.logon_forgot_not_found, Snackbar.LENGTH_LONG).show();
                            break;
                        }

                        case -2: {
                            // getString formats result.httpCode into the string, so a 500
                            // response, for example, puts 500 into the bad-response message.
                            Snackbar.make(
                                    forgotFragment.rootLayout,
                                    forgotFragment.getString(
                                            R.string.logon_status_bad_response, result.httpCode
                                    ),
                                    Snackbar.LENGTH_SHORT
                            ).show();

                            break;
                        }

                        default: {
                            Snackbar.make(forgotFragment.rootLayout, R.string.logon_status_unknown_error, Snackbar.LENGTH_SHORT).show();
                        }
                    }

                    // The flag is set after the switch, so every status is consumed, including
                    // ones that reach the default case.
                    result.handled = true;
                }

                return;
            }

            case 3: {
                MainActivity mainActivity = (MainActivity) this.target;
                ConsumableEvent ev = (ConsumableEvent) obj;

                if (ev.pending) {
                    // Starting the activity's own intent and then finishing this instance
                    // recreates it with the same extras. overridePendingTransition has to follow
                    // startActivity for the fade pair to replace the default transition.
                    Intent intent = mainActivity.getIntent();
                    mainActivity.startActivity(intent);
                    mainActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    mainActivity.finish();
                    ev.pending = false;
                }

                return;
            }

            default: {
                WebModeFragment webModeFragment = (WebModeFragment) this.target;
                // The value is unboxed, so a null value here throws NullPointerException.
                boolean show = (boolean) obj;

                webModeFragment.loadingView.setVisibility(show?View.VISIBLE:View.GONE);
                // The content uses INVISIBLE rather than GONE while loading, so it keeps its
                // layout space, while the loading view is removed entirely once hidden.
                webModeFragment.contentView.setVisibility(show?View.INVISIBLE:View.VISIBLE);
            }
        }
    }
}
