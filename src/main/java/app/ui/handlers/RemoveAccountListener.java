/*
 * Confirms removal of one account from the dialog's erase button. The listener reads the account
 * id at its fixed position from the adapter, then runs DeleteUserRunnable on a new thread. That
 * keeps the database deletion off the thread that handles the click.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class RemoveAccountListener implements DialogInterface.OnClickListener
{
    public final UserListAdapter adapter;
    public final int position;

    public RemoveAccountListener(UserListAdapter userListAdapter, int listPosition)
    {
        adapter = userListAdapter;
        position = listPosition;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        var viewModel = adapter.viewModel;
        // The id is read at click time, so the adapter must still hold the intended account at
        // this position.
        long userId = adapter.users.get(position).id;
        var task = new DeleteUserRunnable(viewModel, userId, position);
        var thread = new Thread(task);
        // A plain Thread is started for each confirmation; no result is awaited here.
        thread.start();
    }
}
