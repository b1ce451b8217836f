/*
 * Applies the panel's choice to a course and closes the dialog. It sets either the palette pair or
 * the HSL values, resetting the other to its none marker. It then saves both sets to the database
 * and fires the view model's redraw event.
 */
package app.schedule.events;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.database.CustomTable;
import events.ConsumableEvent;
import app.model.Course;
import lombok.RequiredArgsConstructor;

/**
 * Gives the course the colour chosen in the panel, stores it in Custom and redraws the week.
 */
@RequiredArgsConstructor
public final class ApplyColorClickListener implements View.OnClickListener {
    public final ColorPanel selector;
    public final Course course;
    public final AlertDialog dialog;

    @Override
    public void onClick(View v) {
        if (selector.custom) {
            course.setColorIds(new byte[]{-1, -1});
            // Saturation and lightness are stored as fractions: HSL 200, 50, 40 becomes {200, 0.5,
            // 0.4}.
            course.setColorValues(new float[]{selector.hslColor.getIntH(), selector.hslColor.getIntS() / 100f, selector.hslColor.getIntL() / 100f});
        } else {
            course.setColorIds(new byte[]{selector.colorIndex, selector.shadeIndex});
            // Resetting the HSL values to -1 makes getColor fall back to the palette pair just
            // set.
            course.setColorValues(new float[]{-1, -1, -1});
        }
        // Both sets are saved whichever page was used, so the stored row always holds the none
        // marker for the other.
        new CustomTable(v.getContext()).updateColorAsync(course.materiaId, course.palette[0], course.palette[1],
                course.hsl[0], course.hsl[1], course.hsl[2]);
        // A fresh event makes observers redraw the week with the new colour.
        selector.viewModel.detailLive.setValue(new ConsumableEvent());
        dialog.dismiss();
    }
}
