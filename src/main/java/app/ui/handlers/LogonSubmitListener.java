/*
 * Submits the logon form. The typed code and NIP are copied into the view model. When both are
 * present and the network is up, the listener locks both inputs, sets loading and starts LoginTask
 * on the thread-pool executor. The loading flag is also what makes later taps do nothing, so one
 * tap starts at most one login while loading stays true. Empty fields bounce individually, and no
 * network shows a long snackbar.
 */
package app.ui.handlers;

import android.os.AsyncTask;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.logon.LogonFragment;

import sgp.LoginTask;

public final class LogonSubmitListener implements View.OnClickListener
{
    public final LogonFragment fragment;

    public LogonSubmitListener(LogonFragment logonFragment)
    {
        fragment = logonFragment;
    }

    @Override
    public void onClick(View view)
    {
        // Clicks are ignored while the loading state is true.
        if (!Boolean.TRUE.equals(fragment.viewModel.loading.getValue()))
        {
            var viewModel = fragment.viewModel;
            var codeEditable = fragment.codeInput.getText();
            // Code and password are stored before validation, so the view model keeps them even
            // when the form is rejected.
            viewModel.userName = (codeEditable != null) ? codeEditable.toString(): "";
            var nipEditable = fragment.nipInput.getText();
            viewModel.password = (nipEditable != null) ? nipEditable.toString(): "";

            if (!viewModel.userName.isEmpty() && !viewModel.password.isEmpty())
            {
                Object okPeticion = viewModel.networkAvailable.getValue();
                // A networkAvailable value that was never set (null) counts as disconnected.
                boolean connected = (okPeticion != null) && (boolean)okPeticion;
                if (connected)
                {
                    // Both inputs are disabled here; nothing in this listener enables them again.
                    fragment.codeLayout.setEnabled(false);
                    fragment.nipLayout.setEnabled(false);

                    // Set before the task starts, so taps that arrive while it runs hit the guard
                    // above.
                    viewModel.loading.setValue(true);
                    var task = new LoginTask(viewModel, viewModel.userName, viewModel.password);
                    // The thread-pool executor lets the login run in parallel with other
                    // AsyncTasks.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    Snackbar.make(
                            fragment.layout,
                            R.string.sb_disconnected,
                            Snackbar.LENGTH_LONG)
                            .show();
                }
            }
            else
            {
                // The two checks are independent, so when both fields are empty both of them
                // bounce.
                if (viewModel.userName.isEmpty())
                {
                    YoYo.with(Techniques.Bounce)
                            .duration(800)
                            .playOn(fragment.codeLayout);
                }

                if (viewModel.password.isEmpty())
                {
                    YoYo.with(Techniques.Bounce)
                            .duration(800)
                            .playOn(fragment.nipLayout);
                }
            }
        }
    }
}
