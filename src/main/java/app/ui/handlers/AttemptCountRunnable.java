/*
 * Reads the stored count of failed logon attempts for a typed user name and publishes it on the
 * logon view model's errorCode. An empty name is looked up under the key "0". The count is sent
 * with postValue, so run can be called off the main thread.
 */
package app.ui.handlers;

import app.database.AttemptsTable;

import com.jalvivia.udege.ui.logon.LogonFragment;

public final class AttemptCountRunnable implements Runnable
{
    public final LogonFragment fragment;
    public final String userName;

    public AttemptCountRunnable(LogonFragment logonFragment, String typedName)
    {
        fragment = logonFragment;
        userName = typedName;
    }

    @Override
    public void run()
    {
        var context = fragment.layout.getContext();
        var viewModel = fragment.viewModel;
        var aTable = new AttemptsTable(context);
        // For example, "" becomes "0", while "12345" is used as typed.
        String key = (!userName.isEmpty()) ? userName : "0";
        viewModel.errorCode.postValue(aTable.getAttempts(aTable.getDatabase(), key));
    }
}
