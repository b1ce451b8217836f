/*
 * A Runnable to be posted once layout changes; with kind 1 it treats target as the logon fragment
 * and smoothly scrolls its form, and any other kind does nothing.
 */
package app.ui.handlers;

import com.jalvivia.udege.ui.logon.LogonFragment;

/**
 * Kind selects the job. Kind 1 scrolls the logon form to its end, so the buttons under the fields stay in sight
 * when the layout changes (the keyboard opens, the attempts line appears).
 */
public final class LogonScrollRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public LogonScrollRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            LogonFragment fragment = (LogonFragment) target;
            // The first child's bottom is the full form height, so scrolling there shows its end;
            // a target that is not a LogonFragment fails at the cast.
            fragment.layout.smoothScrollTo(0, fragment.layout.getChildAt(0).getBottom());
        }
    }
}
