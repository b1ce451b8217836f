/*
 * Repeats a sign-in through LoginTask once the connection returns, or does nothing when no sign-in
 * is pending.
 */
package app.logon;

import com.jalvivia.udege.ui.logon.LogonViewModel;

import app.task.TaskResult;
import sgp.LoginTask;

/**
 * Signs in again with the code and NIP the view model holds, after the connection came back; the
 * result reaches the view model as a first sign-in's does. Only a sign-in that was asked for (both
 * fields filled) and has not been answered (none yet, or a network error's negative status) is
 * tried again; otherwise no request is sent and the loading state ends.
 */
public final class ReloadLogonTask extends LoginTask
{
    public final LogonViewModel viewModel;
    public final boolean retry;

    public ReloadLogonTask(LogonViewModel viewModel)
    {
        // The credentials are read once here, so later edits to the view model do not change this
        // request.
        super(viewModel, viewModel.userName, viewModel.password);
        this.viewModel = viewModel;
        TaskResult last = viewModel.logonState.getValue();
        // Example: code and NIP filled and a last status of -1 retries; a last status of 0 or
        // more, or an empty field, does not.
        retry = viewModel.userName != null && !viewModel.userName.isEmpty() && viewModel.password != null
                && !viewModel.password.isEmpty() && (last == null || last.status < 0);
        // Made on the main thread, right after the reconnect set loading: with nothing to try again
        // it ends at once, so that no tap meanwhile is taken for a sign-in running.
        if (!retry) viewModel.loading.setValue(false);
    }

    @Override
    public Object doInBackground(Object... param)
    {
        // With nothing to retry the background step sends no request and returns null.
        return retry ? super.doInBackground(param) : null;
    }

    @Override
    public void onPostExecute(Object obj)
    {
        // Skipping the parent's post-execute keeps a null result from reaching the view model as a
        // failed sign-in.
        if (retry) super.onPostExecute(obj);
    }
}
