/*
 * Opens the forgot screen from the logon form and carries the typed code into the view model's
 * userName. Taps while the form is loading are ignored.
 */
package app.ui.handlers;

import android.view.View;

import com.jalvivia.udege.ui.logon.ForgotFragment;
import com.jalvivia.udege.ui.logon.LogonFragment;

public final class LogonForgotListener implements View.OnClickListener
{
    public final LogonFragment fragment;

    public LogonForgotListener(LogonFragment logonFragment)
    {
        fragment = logonFragment;
    }

    @Override
    public void onClick(View view)
    {
        // Ignored while the loading state is true.
        if (!Boolean.TRUE.equals(fragment.viewModel.loading.getValue()))
        {
            var editable = fragment.codeInput.getText();
            // Unlike ForgotNavClickListener, the typed code is kept so the forgot screen can use
            // it.
            fragment.viewModel.userName = (editable != null) ? editable.toString() : "";
            ForgotFragment forgotFragment = new ForgotFragment();
            fragment.callbacks.replaceFragment(forgotFragment);
        }
    }
}
