/*
 * Dialog builder state for choosing a course colour. A palette pick paints the preview and moves
 * the HSL bars to match. A bar change paints the preview directly, and the bars, preview and value
 * texts stay in step.
 */
package app.schedule.events;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import codes.side.andcolorpicker.group.PickerGroup;
import codes.side.andcolorpicker.hsl.HSLColorPickerSeekBar;
import codes.side.andcolorpicker.model.IntegerHSLColor;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.horario.ScheduleViewModel;

import app.session.CoursePalette;

import java.util.List;

/**
 * The colour panel of a course: a palette (colour and shade) or a custom HSL colour, shown in the
 * preview.
 */
public final class ColorPanel extends MaterialAlertDialogBuilder {
    public final ScheduleViewModel viewModel;
    /**
     * Ten colour swatches; a swatch's position is the colour index into CoursePalette.colorTable.
     */
    public final int[] colorIds = {R.id.color0, R.id.color1, R.id.color2, R.id.color3, R.id.color4,
            R.id.color5, R.id.color6, R.id.color7, R.id.color8, R.id.color9};
    /**
     * Nine shade swatches; each one's tag, not its position, gives the shade index read in
     * showShades.
     */
    public final int[] shadeIds = {R.id.shade0, R.id.shade1, R.id.shade2, R.id.shade3, R.id.shade4,
            R.id.shade5, R.id.shade6, R.id.shade7, R.id.shade8};
    public TextView preview;
    public TextView hueValue, saturationValue, lightnessValue;
    public int backgroundColor;
    public int textColor;
    /**
     * The panel opens on colour 0, shade 4.
     */
    public byte colorIndex = 0;
    public byte shadeIndex = 4;
    /** True while the custom (HSL) page of the panel is shown. */
    public boolean custom;
    public View selectedColor, selectedShade;
    public List<View> shadeViews;
    public final PickerGroup hslGroup = new PickerGroup();
    public IntegerHSLColor hslColor;
    /**
     * Every move of an HSL bar stores the new colour, repaints the preview and updates the three
     * number texts.
     */
    public final HSLColorPickerSeekBar.OnColorPickListener colorListener = (picker, color, value) -> {
        hslColor = color;
        showColor(color.toColorInt());
        showValues();
    };

    public ColorPanel(Context context, ScheduleViewModel viewModel) {
        super(context);
        this.viewModel = viewModel;
    }

    /** Marks the view picked and unmarks the previous one. */
    public void swapSelection(View previous, View picked) {
        if (previous != null) {
            previous.setScaleX(1f);
            previous.setScaleY(1f);
        }
        // The picked swatch is drawn a quarter larger; the previous one goes back to normal size.
        picked.setScaleX(1.25f);
        picked.setScaleY(1.25f);
    }

    /** Paints the shade views with the shades of one colour. */
    public void showShades(byte color) {
        for (View shade : shadeViews) {
            // Each shade view's tag must parse as a byte index into the colour's row, or parseByte
            // throws.
            shade.setBackgroundColor(CoursePalette.colorTable[color][Byte.parseByte(shade.getTag().toString())]);
        }
    }

    /** Picks a palette colour and shade. */
    public void selectPalette(byte color, byte shade) {
        colorIndex = color;
        shadeIndex = shade;
        showColor(CoursePalette.colorTable[color][shade]);
        refresh();
    }

    /** Shows the colour in the preview, with the text colour that reads on it. */
    public void showColor(int color) {
        backgroundColor = color;
        // Luminance runs from 0 to 1, so below 0.5 counts as dark and gets the light text colour.
        textColor = ColorUtils.calculateLuminance(color) < 0.5 ? CoursePalette.lightText : CoursePalette.darkText;
        preview.setBackgroundColor(backgroundColor);
        preview.setTextColor(textColor);
    }

    /** Puts the HSL bars and their values on the preview's colour. */
    public void refresh() {
        // The bars are set from the preview colour, so after a palette pick they start from that
        // colour.
        hslColor = IntegerHSLColor.fromColorInt(backgroundColor);
        hslGroup.setColor(hslColor);
        showValues();
    }

    /**
     * Saturation and lightness are shown as whole numbers, 0 to 100.
     */
    public void showValues() {
        hueValue.setText(String.valueOf(hslColor.getIntH()));
        saturationValue.setText(String.valueOf(hslColor.getIntS()));
        lightnessValue.setText(String.valueOf(hslColor.getIntL()));
    }
}
