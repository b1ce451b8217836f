/*
 * Handles a link tap on two screens, chosen by kind. On sign-in it clears the view model's user
 * name and opens the forgot screen. On the registration web screen it loads the view model's url
 * again. The target must match the kind's fragment type.
 */
package app.ui.handlers;

import android.view.View;

import com.jalvivia.udege.ui.components.Fragment;
import com.jalvivia.udege.ui.logon.ForgotFragment;
import com.jalvivia.udege.ui.logon.SignInFragment;
import com.jalvivia.udege.ui.registro.SfpregwFragment;

public final class ForgotNavClickListener implements View.OnClickListener
{
    public final int kind;
    public final Object target;

    public ForgotNavClickListener(Fragment fragment, int listenerKind)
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
                // The name is cleared, so the forgot screen opens without a code, unlike
                // LogonForgotListener, which carries the typed code over.
                fragment.viewModel.userName = "";
                ForgotFragment forgotFragment = new ForgotFragment();
                fragment.callbacks.replaceFragment(forgotFragment);
            }
            break;

            default:
            {
                SfpregwFragment fragment = (SfpregwFragment) target;
                // Loads the stored url instead of calling reload, so the web view returns to that
                // address.
                fragment.webView.loadUrl(fragment.webViewModel.url);
            }
            break;
        }
    }
}
