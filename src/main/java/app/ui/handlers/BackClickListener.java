/*
 * Handles a back button on two screens, chosen by kind. Kind 0 asks the sign-in fragment's
 * callbacks to go back. Any other kind asks the SfpregwFragment's host to navigate back. The
 * target must have the type its kind expects.
 */
package app.ui.handlers;

import android.view.View;

import com.jalvivia.udege.ui.components.Fragment;
import com.jalvivia.udege.ui.logon.SignInFragment;
import com.jalvivia.udege.ui.registro.SfpregwFragment;

public final class BackClickListener implements View.OnClickListener
{
    public final int kind;
    public final Object target;

    /**
     * Only kind and target are stored; the cast happens on each click.
     */
    public BackClickListener(Fragment fragment, int listenerKind)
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
                // Sign-in uses the FragmentNavigator-style goBack on its callbacks.
                fragment.callbacks.goBack();
            }
            break;

            default:
            {
                SfpregwFragment fragment = (SfpregwFragment) target;
                // The registration web screen goes back through its host instead.
                fragment.host.navigateBack();
            }
            break;
        }
    }
}
