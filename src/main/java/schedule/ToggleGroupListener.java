/*
 * Switches between the subject page's class-time layout and professor layout when a toggle button
 * becomes checked.
 */
package schedule;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.horario.MateriaFragment;

import lombok.RequiredArgsConstructor;

/**
 * The subject page's toggle shows its class times (first button) or its professors (second).
 */
@RequiredArgsConstructor
public final class ToggleGroupListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final MateriaFragment fragment;

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Uncheck events are ignored, so only the newly checked button decides.
        if (!isChecked) return;
        // Any checked id other than button2 shows the class times.
        boolean professors = checkedId == R.id.button2;
        fragment.horariosLayout.setVisibility(professors ? View.GONE : View.VISIBLE);
        fragment.profesoresLayout.setVisibility(professors ? View.VISIBLE : View.GONE);
    }
}
