/*
 * Submits a password-recovery request for the code typed on the forgot screen. The code is copied
 * into the view model's userName. An empty code only bounces the input. Without a network the
 * listener shows a snackbar. Otherwise it sets codeLoading and starts ForgotPasswordTask on the
 * thread-pool executor.
 */
package app.ui.handlers;

import android.os.AsyncTask;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.material.snackbar.Snackbar;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.logon.ForgotFragment;

import sgp.ForgotPasswordTask;

public final class ForgotSubmitListener implements View.OnClickListener
{
    public final ForgotFragment fragment;

    public ForgotSubmitListener(ForgotFragment forgotFragment)
    {
        fragment = forgotFragment;
    }

    @Override
    public void onClick(View view)
    {
        var viewModel = fragment.viewModel;
        var editable = fragment.codeInput.getText();
        // userName is set even when empty, so the view model always holds the last typed value.
        viewModel.userName = (editable != null) ? editable.toString() : "";

        if (!viewModel.userName.isEmpty())
        {
            Object okPeticion = viewModel.networkAvailable.getValue();
            // A networkAvailable value that was never set (null) counts as disconnected.
            boolean connected = (okPeticion != null) && (boolean)okPeticion;
            if (connected)
            {
                // Set before the task starts, so the loading state shows while the request runs.
                viewModel.codeLoading.setValue(true);
                var task = new ForgotPasswordTask(viewModel, viewModel.userName);
                // The thread-pool executor lets this task run in parallel with other AsyncTasks
                // instead of waiting in the serial queue.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else
            {
                Snackbar.make(
                        fragment.rootLayout,
                        R.string.sb_disconnected,
                        Snackbar.LENGTH_SHORT)
                        .show();
            }
        }
        else
        {
            YoYo.with(Techniques.Bounce)
                    .duration(800)
                    .playOn(fragment.codeInputLayout);
        }
    }
}
