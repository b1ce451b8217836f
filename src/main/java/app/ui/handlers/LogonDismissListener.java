/*
 * Clears the logon view model's warningShown flag when a dialog is dismissed. AttemptUpdater
 * raises that flag at the fourth attempt, and this listener lowers it.
 */
package app.ui.handlers;

import android.content.DialogInterface;

import com.jalvivia.udege.ui.logon.LogonFragment;

public final class LogonDismissListener implements DialogInterface.OnDismissListener
{
    public final LogonFragment fragment;

    public LogonDismissListener(LogonFragment logonFragment)
    {
        fragment = logonFragment;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        fragment.viewModel.warningShown = false;
    }
}
