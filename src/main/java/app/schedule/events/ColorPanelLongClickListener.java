/*
 * On a long press, builds and shows a color-editing dialog for one course and wires the apply
 * button to write the choice back. A ColorPanel is the shared state: it acts as the dialog
 * builder, and it holds the preview, the current colors, the palette indices and the selected
 * swatches, which the click, toggle and seek-bar listeners all receive. The steps must run in
 * order. The palette indices are set before the swatch loops compare against them. The shade views
 * are collected before showShades runs. The dialog is shown before the apply listener is built,
 * because that listener needs the shown dialog.
 */
package app.schedule.events;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import codes.side.andcolorpicker.hsl.HSLColorPickerSeekBar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.horario.WeekFragment;

import app.model.Course;
import app.ui.palette.PaletteClickListener;
import app.ui.survey.ActionClickListener;
import lombok.RequiredArgsConstructor;

import java.util.ArrayList;

@RequiredArgsConstructor
public final class ColorPanelLongClickListener implements View.OnLongClickListener {
    public final WeekFragment fragment;
    public final Course schedule;

    @SuppressLint("InflateParams")
    @Override
    public boolean onLongClick(View v) {
        // The panel starts from the fragment's context and view model; setView and show are called
        // on it further down, so it serves as the dialog builder.
        ColorPanel selector = new ColorPanel(fragment.stateContainer.getContext(), fragment.viewModel);

        // The layout is inflated with no parent, hence the lint suppression; it gets its parent
        // only when the dialog shows it through setView.
        View root_color_panel = LayoutInflater.from(selector.getContext()).inflate(R.layout.materia_color_panel, null);
        selector.preview = root_color_panel.findViewById(R.id.preview);
        selector.preview.setText(schedule.getValue((byte) 2));
        // The preview starts with the course's current background and text colors, so the first
        // thing the user sees is the color already in use.
        selector.backgroundColor = schedule.getColor(selector.getContext());
        selector.preview.setBackgroundColor(selector.backgroundColor);

        selector.textColor = schedule.getTextColor();
        selector.preview.setTextColor(selector.textColor);

        LinearLayout paletteLayout = root_color_panel.findViewById(R.id.paletteLayout);
        ConstraintLayout hslLayout = root_color_panel.findViewById(R.id.hslLayout);
        MaterialButtonToggleGroup toggleGroup = root_color_panel.findViewById(R.id.toggleButton);

        // The toggle listener is added before the check below, so it also reacts to that
        // programmatic check.
        toggleGroup.addOnButtonCheckedListener(new PanelToggleListener(selector, hslLayout, paletteLayout));

        // A first palette entry of -1 means the color did not come from the palette, and button2
        // is then checked instead of the default.
        if (schedule.palette[0] == -1) toggleGroup.check(R.id.button2);

        ((LinearLayout) paletteLayout.findViewById(R.id.colorSelector)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        ((LinearLayout) paletteLayout.findViewById(R.id.shadeSelector)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        // Only a color taken from the palette replaces the indices the panel starts with;
        // otherwise those defaults stay.
        if (schedule.palette[0] != -1) {
            selector.colorIndex = schedule.palette[0];
            selector.shadeIndex = schedule.palette[1];
        }

        selector.shadeViews = new ArrayList<>();
        // Each swatch's tag holds its index as text; a tag that is not a byte-sized number throws
        // NumberFormatException. For example, with palette {3, 5}, the shade tagged "5" becomes
        // selectedShade and the color tagged "3" becomes selectedColor.
        for (int id : selector.shadeIds) {
            View swatch = paletteLayout.findViewById(id);
            swatch.setOnClickListener(new PaletteClickListener(selector, 1));

            byte color = Byte.parseByte(swatch.getTag().toString());
            if (color == selector.shadeIndex) {
                selector.swapSelection(selector.selectedShade, swatch);
                selector.selectedShade = swatch;
            }

            // Every shade view goes into this list before the color loop runs, so showShades is
            // called with all of them already collected.
            selector.shadeViews.add(swatch);
        }
        // Color swatches get ActionClickListener rather than PaletteClickListener, and they are
        // not kept in a list.
        for (int id : selector.colorIds) {
            View swatch = paletteLayout.findViewById(id);
            swatch.setOnClickListener(new ActionClickListener(selector, 1));

            byte color = Byte.parseByte(swatch.getTag().toString());
            if (color == selector.colorIndex) {
                selector.swapSelection(selector.selectedColor, swatch);
                selector.selectedColor = swatch;
                selector.showShades(color);
            }
        }

        selector.hueValue = root_color_panel.findViewById(R.id.h_value);
        selector.saturationValue = root_color_panel.findViewById(R.id.s_value);
        selector.lightnessValue = root_color_panel.findViewById(R.id.l_value);
        HSLColorPickerSeekBar hueSeekBar = root_color_panel.findViewById(R.id.hueSeekBar);
        HSLColorPickerSeekBar saturationSeekBar = root_color_panel.findViewById(R.id.saturationSeekBar);
        HSLColorPickerSeekBar lightnessSeekBar = root_color_panel.findViewById(R.id.lightnessSeekBar);
        // All three bars join one group, whose listener list gets colorListener; refresh runs only
        // after everything is registered.
        selector.hslGroup.register(hueSeekBar);
        selector.hslGroup.register(saturationSeekBar);
        selector.hslGroup.register(lightnessSeekBar);
        selector.hslGroup.listeners.add(selector.colorListener);
        selector.refresh();

        selector.setView(root_color_panel);
        AlertDialog dialog = selector.show();

        MaterialButton applyButton = root_color_panel.findViewById(R.id.colorPanel_aplicar);
        applyButton.setOnClickListener(new ApplyColorClickListener(selector, schedule, dialog));

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
