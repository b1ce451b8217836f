package app.ui.handlers;

import android.view.View;

import com.jalvivia.udege.ui.logon.LogonFragment;
import com.jalvivia.udege.ui.logon.UsersFragment;

// This listener is used in the users fragment button
public final class LogonClickListener implements View.OnClickListener {
  public final UsersFragment usersFragment;

  public LogonClickListener(UsersFragment frag) {
    usersFragment = frag;
  }

  @Override
  public final void onClick(View view) {
    // clear state
    var model = usersFragment.viewModel;
    // Both flags are reset before the logon fragment is shown, so it starts with neither session
    // restore nor automatic logon set.
    model.signInEnabled = false;
    model.autoFill = false;

    // build and load new fragment
    var logon = new LogonFragment();
    usersFragment.callbacks.addFragment(logon);
  }
}
