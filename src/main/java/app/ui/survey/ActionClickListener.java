/*
 * Routes a view click to one of three actions chosen by kind. Kind 0 navigates back from the
 * survey fragment, kind 1 picks a week day's color on a ColorPanel, and any other value presses
 * the PicturePreference fab. target must have the type its kind expects, or the cast throws.
 */
package app.ui.survey;

import android.view.View;

import app.schedule.events.ColorPanel;
import com.jalvivia.udege.ui.encuestas.EncuestaFragment;
import com.jalvivia.udege.ui.preferences.PicturePreference;

public final class ActionClickListener implements View.OnClickListener {
    public final Object target; public final int kind;

    public ActionClickListener(Object target, int kind) {
        this.kind = kind; this.target = target;}

    @Override
    public final void onClick(android.view.View view) {
        switch (kind) {
            case 0: ((EncuestaFragment) target).listener.navigateBack();
                break;
            case 1: ColorPanel selector = (ColorPanel) target;
                // The tag holds the day number as text. After the palette changes, the shade
                // highlight moves back to shade 4, the same index passed to selectPalette.
                byte weekDay = Byte.parseByte(view.getTag().toString());
                selector.showShades(weekDay);
                selector.selectPalette(weekDay, (byte) 4);
                selector.swapSelection(selector.selectedColor, view);
                selector.selectedColor = view;
                android.view.View previousShade = selector.selectedShade;
                android.view.View top = selector.shadeViews.get(4);
                selector.swapSelection(previousShade,top);
                selector.selectedShade = top;
                break;
            default: ((PicturePreference) target).fabListener.onFabPressed();
                break;}}}
