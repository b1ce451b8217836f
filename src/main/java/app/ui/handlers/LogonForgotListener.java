package app.ui.handlers;

import android.view.View;

import androidx.emoji2.text.m_2;

import com.jalvivia.udege.ui.logon.ForgotFragment;
import com.jalvivia.udege.ui.logon.LogonFragment;

/**
 * Opens the forgot screen from the logon screen.
 */
public final class LogonForgotListener implements View.OnClickListener
{
    public final LogonFragment fragment;
    public final m_2 validator;

    public LogonForgotListener(LogonFragment forgotFragment, m_2 fragmentValidator)
    {
        fragment = forgotFragment;
        validator = fragmentValidator;
    }

    @Override
    public void onClick(View view)
    {
        // Ignored unless validator.b returns false for the loading state.
        if (!validator.b(fragment.viewModel.loading))
        {
            var editable = fragment.codeInput.getText();
            // Copies the typed code first, so the forgot screen works from the same user name.
            fragment.viewModel.userName = (editable != null) ? editable.toString() : "";
            ForgotFragment forgotFragment = new ForgotFragment();
            fragment.callbacks.replaceFragment(forgotFragment);
        }
    }
}
