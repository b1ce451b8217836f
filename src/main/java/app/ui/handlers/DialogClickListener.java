/*
 * Handles two dialog-related taps, chosen by kind. Kind 0 leaves the sign-in screen for the full
 * logon form. It turns sign-in off and autofill on in the view model first, so the form starts
 * from those flags. Any other kind shows a dialog on an SfpregwFragment listing its view model's
 * messages. A default empty-form text is shown when there are none.
 */
package app.ui.handlers;

import android.view.View;

import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.components.Fragment;
import com.jalvivia.udege.ui.logon.LogonFragment;
import com.jalvivia.udege.ui.logon.SignInFragment;
import com.jalvivia.udege.ui.registro.SfpregwFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public final class DialogClickListener implements View.OnClickListener
{
    public final int kind;
    public final Object target;

    public DialogClickListener(Fragment fragment, int listenerKind)
    {
        kind = listenerKind;
        target = fragment;
    }

    @Override
    public void onClick(View view)
    {
        switch (kind)
        {
            case 0:
            {
                SignInFragment fragment = (SignInFragment) target;
                var viewModel = fragment.viewModel;
                // The flags are set before the fragment swap so the logon form reads them when it
                // appears.
                viewModel.signInEnabled = false;
                viewModel.autoFill = true;
                LogonFragment logonFragment = new LogonFragment();
                fragment.callbacks.replaceFragment(logonFragment);
            }
            break;

            default:
            {
                SfpregwFragment fragment = (SfpregwFragment) target;
                // This text is used only when the messages list is empty.
                String message = fragment.getString(R.string.form_sb_empty);
                if (fragment.webViewModel.messages.size() > 0)
                {
                    var builder = new StringBuilder();
                    for (String error : fragment.webViewModel.messages)
                    {
                        builder.append(error);
                        // Each message ends with a newline, so ["A", "B"] gives "A\nB\n".
                        builder.append("\n");
                    }

                    message = builder.toString();
                }

                var dialog = new MaterialAlertDialogBuilder(view.getContext());
                String title = fragment.getString(R.string.registro_list_dialog_title);
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.show();
            }
            break;
        }
    }
}
