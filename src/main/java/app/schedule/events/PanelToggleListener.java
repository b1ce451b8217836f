/*
 * Keeps the colour panel's custom flag and the visibility of its two layouts in step with
 * whichever toggle button becomes checked.
 */
package app.schedule.events;

import android.view.View;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.jalvivia.udege.R;

import lombok.RequiredArgsConstructor;

/**
 * Switches the colour panel between the palette and the custom HSL colour.
 */
@RequiredArgsConstructor
public final class PanelToggleListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final ColorPanel selector;
    public final View hslLayout;
    public final View paletteLayout;

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // The group also reports the button that loses its check; skipping that call leaves one
        // update per switch.
        if (!isChecked) return;
        // Any checked id other than button2 means palette mode.
        selector.custom = checkedId == R.id.button2;
        // Both layouts follow the same flag, so exactly one of them is visible.
        hslLayout.setVisibility(selector.custom ? View.VISIBLE : View.GONE);
        paletteLayout.setVisibility(selector.custom ? View.GONE : View.VISIBLE);
    }
}
