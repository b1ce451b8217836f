/*
 * Reads the shade number from the clicked view's tag, applies it with the panel's current colour
 * row, and moves the selection mark from the previously selected view to this one.
 */
package app.ui.palette;

import android.view.View;

import app.schedule.events.ColorPanel;

/**
 * A click on a shade of the colour panel picks that shade.
 */
public final class PaletteClickListener implements View.OnClickListener {
    public final ColorPanel selector;
    public final int kind;

    public PaletteClickListener(ColorPanel selector, int kind) {
        this.selector = selector;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // Each shade view needs a tag that prints as a byte, such as "4"; anything else makes
        // parseByte throw.
        byte shade = Byte.parseByte(view.getTag().toString());
        selector.selectPalette(selector.colorIndex, shade);
        // Runs before selectedShade is reassigned, so the old view is still known when the mark
        // moves.
        selector.swapSelection(selector.selectedShade, view);
        selector.selectedShade = view;
    }
}
