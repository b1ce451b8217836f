package app.ui.handlers;

import app.database.AttemptsTable;

import com.jalvivia.udege.ui.logon.LogonFragment;

/**
 * Reads the stored attempt count for one user and publishes it.
 */
public final class AttemptCountRunnable implements Runnable
{
    public final LogonFragment fragment;
    public final String email;

    public AttemptCountRunnable(LogonFragment forgotFragment, String emailAddress)
    {
        fragment = forgotFragment;
        email = emailAddress;
    }

    @Override
    public void run()
    {
        var context = fragment.layout.getContext();
        var access = fragment.viewModel;
        var aTable = new AttemptsTable(context);
        // An empty name is looked up as "0", the same key AttemptUpdater reads for an empty name.
        String em = (!email.isEmpty()) ? email : "0";
        access.errorCode.postValue(aTable.getAttempts(aTable.getDatabase(), em));
    }
}
