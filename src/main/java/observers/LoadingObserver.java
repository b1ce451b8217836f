/*
 * Turns a Boolean loading flag into changes on one screen, which kind selects. True shows the
 * progress shapes and false or null hides them. Kind 3 redraws a week's classes instead. target is
 * cast to the matching fragment type on every change, so it must be one.
 */
package observers;

import android.view.View;

import androidx.lifecycle.Observer;

import com.jalvivia.udege.ui.horario.WeekFragment;
import com.jalvivia.udege.ui.logon.ForgotFragment;
import com.jalvivia.udege.ui.logon.LogonFragment;

/**
 * Shows the progress shapes of a logon screen while its request runs; kind picks the screen:
 * 1 the forgot screen (its code), 2 the logon screen (code and NIP).
 */
public final class LoadingObserver implements Observer<Boolean>
{
    public final Object target;
    public final int kind;

    public LoadingObserver(Object observerTarget, int observerKind)
    {
        target = observerTarget;
        kind = observerKind;
    }

    @Override
    public void onChanged(Boolean loading)
    {
        int visibility = (loading != null && loading) ? View.VISIBLE : View.INVISIBLE;
        // Every kind other than 1 and 3, including 2, takes the logon branch at default.
        switch (kind)
        {
            case 1:
            {
                ((ForgotFragment) target).codeProgress.setVisibility(visibility);
            }
            break;

            case 3:
            {
                // WeekFragment: draws the classes of this week's dates.
                if (loading != null && loading) ((WeekFragment) target).drawSlots(true);
            }
            break;

            default:
            {
                LogonFragment fragment = (LogonFragment) target;
                fragment.codeProgress.setVisibility(visibility);
                fragment.nipProgress.setVisibility(visibility);
            }
            break;
        }
    }
}
