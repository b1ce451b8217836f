/*
 * Builds and shows a confirmation dialog when an account row is tapped. The dialog's erase button
 * is wired to a RemoveAccountListener for the same adapter and position, and cancel only closes
 * the dialog. The row position is fixed when the listener is created, so the adapter must still
 * hold that account at that index when erase is pressed.
 */
package app.ui.handlers;

import android.view.View;

import com.jalvivia.udege.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class AccountRowClickListener implements View.OnClickListener
{
    public final UserListAdapter adapter;
    public final int position;

    /**
     * Stores the adapter and row index so the removal listener built on click can pass them on
     * unchanged.
     */
    public AccountRowClickListener(UserListAdapter userListAdapter, int listPosition)
    {
        adapter = userListAdapter;
        position = listPosition;
    }

    @Override
    public void onClick(View view)
    {
        // The removal listener is created on each click, so every dialog gets its own listener for
        // this row.
        var listener = new RemoveAccountListener(adapter, position);
        var context = view.getContext();
        var dBuilder = new MaterialAlertDialogBuilder(context);
        String quitAccountTitle = context.getString(R.string.dlg_remove_account_title);
        dBuilder.setTitle(quitAccountTitle);
        String quitAccount = context.getString(R.string.dlg_remove_account_msg);
        dBuilder.setMessage(quitAccount);
        String button = context.getString(R.string.bttn_erase);
        // The erase label is passed to setPositiveButton together with the removal listener; the cancel label goes
        // to setNegativeButton with no listener.
        dBuilder.setPositiveButton(button, listener);
        String buttonTwo = context.getString(R.string.bttn_cancel);
        dBuilder.setNegativeButton(buttonTwo, null);
        // Nothing is deleted here; deletion starts only from the positive button.
        dBuilder.show();
    }
}
