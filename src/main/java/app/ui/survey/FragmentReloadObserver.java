/*
 * Runs an ActionRunner for a fragment when a pending ConsumableEvent arrives. Kind 0 uses the
 * surveys fragment with runner code 2, and any other kind uses the week fragment with code 3. The
 * runner is built on every call but runs only when pending is set, and pending is then cleared so
 * one event never starts a second run.
 */
package app.ui.survey;

import androidx.lifecycle.Observer;

import app.data.ActionRunner;
import com.jalvivia.udege.ui.components.Fragment;
import com.jalvivia.udege.ui.encuestas.EncuestasFragment;
import com.jalvivia.udege.ui.horario.WeekFragment;
import events.ConsumableEvent;

import java.util.Objects;

public final class FragmentReloadObserver implements Observer {
    public final Object target; public final int kind;

    public FragmentReloadObserver(Fragment fragment, int kind) {
        this.kind = kind; this.target = fragment;}

    @Override
    public void onChanged(Object event) {
        switch (kind) {
            case 0: EncuestasFragment fragment = (EncuestasFragment) target;
                ConsumableEvent evt = (ConsumableEvent) event;
                // Fails at once with a NullPointerException if the observer was built with a null
                // fragment.
                Objects.requireNonNull(fragment);
                ActionRunner runner = new ActionRunner(fragment, 2);
                if (evt.pending) {
                    runner.execute();
                    evt.pending = false;}
                break;
            default: WeekFragment weekFragment = (WeekFragment) target;
                ConsumableEvent weekEvent = (ConsumableEvent) event;
                Objects.requireNonNull(weekFragment);
                ActionRunner weekRunner = new ActionRunner(weekFragment, 3);
                if (weekEvent.pending) {
                    weekRunner.execute();
                    weekEvent.pending = false;}
                break;}}}
