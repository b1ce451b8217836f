/*
 * Removes one stored account and its data, then updates the logon view model to match. The account
 * is dropped from accountList at the given index, and that index is posted on accountsLoaded.
 * RemoveAccountListener starts it on a new thread.
 */
package app.ui.handlers;

import app.session.AppState;

import com.jalvivia.udege.ui.logon.LogonViewModel;

public final class DeleteUserRunnable implements Runnable
{
    public final LogonViewModel logon;
    public final long userId;
    public final int position;

    public DeleteUserRunnable(LogonViewModel viewModel, long user, int listPosition)
    {
        logon = viewModel;
        userId = user;
        position = listPosition;
    }

    @Override
    public void run()
    {
        var context = logon.getContext();
        // Stored data goes first, so the list entry disappears only after the database delete
        // returns.
        AppState.deleteUserData(context, userId);
        logon.accountList.remove(position);
        // postValue is used because this runs on a worker thread.
        logon.accountsLoaded.postValue(position);
    }
}
