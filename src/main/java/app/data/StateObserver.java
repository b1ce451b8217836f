/*
 * Moves a WeekFragment's time indicator down by the number of minutes the LiveData reports,
 * converted from dp to pixels.
 */
package app.data;

import androidx.lifecycle.Observer;

import com.jalvivia.udege.ui.horario.WeekFragment;

/**
 * Observer whose reaction depends on {@code kind}; {@code target} is the screen it updates.
 * Kind 2: WeekFragment, moving the time indicator to the minutes passed since the first hour
 * shown (one dp per minute, like the columns).
 */
public final class StateObserver implements Observer<Integer> {
    public final Object target;
    public final int kind;

    public StateObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Integer minutes) {
        // The body never reads kind; every instance casts target to WeekFragment.
        WeekFragment fragment = (WeekFragment) target;
        // One dp per minute: 90 minutes past the first hour becomes dpToPx(90) pixels of offset.
        fragment.timeIndicator.setTranslationY(fragment.viewModel.dpToPx(minutes));
    }
}
