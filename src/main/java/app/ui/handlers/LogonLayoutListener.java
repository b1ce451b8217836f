/*
 * On each global layout pass of the logon screen, posts a LogonScrollRunnable of kind 1 onto the
 * layout's queue. Posting it defers the work until the current layout pass is done.
 */
package app.ui.handlers;

import android.view.ViewTreeObserver;

import com.jalvivia.udege.ui.logon.LogonFragment;

public final class LogonLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final LogonFragment fragment;

    public LogonLayoutListener(LogonFragment logonFragment)
    {
        fragment = logonFragment;
    }

    @Override
    public void onGlobalLayout()
    {
        // A new runnable is created and posted on every layout pass, which can be frequent.
        fragment.layout.post(new LogonScrollRunnable(fragment, 1));
    }
}
