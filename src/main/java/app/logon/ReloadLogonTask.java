package app.logon;

import com.jalvivia.udege.ui.logon.LogonViewModel;

import sgp.LoginTask;

/**
 * Signs in again with the code and NIP the view model holds, after the connection came back; the
 * result reaches the view model as a first sign-in's does.
 */
public final class ReloadLogonTask extends LoginTask
{
    public ReloadLogonTask(LogonViewModel viewModel)
    {
        super(viewModel, viewModel.userName, viewModel.password);
    }
}
