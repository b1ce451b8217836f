/*
 * Handles a tap on a stored account by making it the pending user and opening the sign-in screen.
 * Only accounts whose loginStatus is -1 or 1 react; any other status leaves the tap with no
 * effect.
 */
package app.ui.handlers;

import android.view.View;

import app.session.UserPrefs;

import com.jalvivia.udege.ui.logon.SignInFragment;

public final class AccountSelectListener implements View.OnClickListener
{
    public final UserListAdapter adapter;
    public final int position;

    public AccountSelectListener(UserListAdapter userListAdapter, int listPosition)
    {
        adapter = userListAdapter;
        position = listPosition;
    }

    @Override
    public void onClick(View view)
    {
        // Any loginStatus other than -1 or 1 falls through, so the tap does nothing.
        if ((adapter.users.get(position).loginStatus == -1) || (adapter.users.get(position).loginStatus == 1))
        {
            var data = adapter.users.get(position);
            // The sign-in NIP check in ActionClickListener reads this user, so it must be set
            // before the fragment is shown.
            UserPrefs.instance.user = data;
            SignInFragment fragment = new SignInFragment();
            adapter.callback.replaceFragment(fragment);
        }
    }
}
