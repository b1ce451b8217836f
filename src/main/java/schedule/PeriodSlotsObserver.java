/*
 * Redraws the week's classes by period when the value is true. False and null do nothing. It
 * passes false to drawSlots, whereas LoadingObserver's kind 3 passes true.
 */
package schedule;

import androidx.lifecycle.Observer;

import com.jalvivia.udege.ui.horario.WeekFragment;

/**
 * Observer whose reaction depends on {@code kind}; {@code target} is the screen it updates.
 * Kind 2: WeekFragment, drawing the classes of the selected period when the value is true.
 */
public final class PeriodSlotsObserver implements Observer<Boolean> {
    public final Object target;
    public final int kind;

    public PeriodSlotsObserver(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Boolean show) {
        if (show != null && show) ((WeekFragment) target).drawSlots(false);
    }
}
