/*
 * Handles one button on two logon screens, picking the screen by kind. On the forgot screen it
 * returns through the host's goBack. On the welcome screen it calls the callback's start. The
 * target is cast on each click, so it must match the kind passed in.
 */
package app.ui.handlers;

import android.view.View;

import com.jalvivia.udege.ui.components.Fragment;
import com.jalvivia.udege.ui.logon.ForgotFragment;
import com.jalvivia.udege.ui.logon.WelcomeFragment;

public final class BackOrStartClickListener implements View.OnClickListener
{
    // 0 goes back from the forgot screen, any other value starts from the welcome screen.
    public final int kind;
    public final Object target;

    /**
     * Constructs from the shared Fragment base type, so one class serves both screens.
     */
    public BackOrStartClickListener(Fragment fragment, int listenerKind)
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
                ((ForgotFragment)target).host.goBack();
            }
            break;

            default:
            {
                ((WelcomeFragment)target).callback.start();
            }
            break;
        }
    }
}
