// Stand-in for andcolorpicker's HSLColorPickerSeekBar: a small replacement, a SeekBar that picks one
// part of an HSL colour by its mode: hue (0..360), saturation or lightness (0..100). The layout sets
// the mode with app:hslMode ("hue", "saturation", "lightness", or 0, 1, 2; the app declares the
// attribute); without it the bar picks the hue. Its track shows the colours it can pick, and each
// change the user makes goes to its listeners.
package codes.side.andcolorpicker.hsl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import codes.side.andcolorpicker.model.IntegerHSLColor;

import java.util.ArrayList;
import java.util.List;

public class HSLColorPickerSeekBar extends SeekBar {
    public enum Mode { MODE_HUE, MODE_SATURATION, MODE_LIGHTNESS }

    public interface OnColorPickListener {
        void onColorChanged(HSLColorPickerSeekBar picker, IntegerHSLColor color, int value);
    }

    private final List<OnColorPickListener> listeners = new ArrayList<>();
    private final GradientDrawable track = new GradientDrawable();
    private Mode mode = Mode.MODE_HUE;
    private IntegerHSLColor color = new IntegerHSLColor(0, 100, 50);

    public HSLColorPickerSeekBar(Context context) {
        this(context, null);
    }

    public HSLColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("hslMode".equals(attrs.getAttributeName(i))) {
                String value = attrs.getAttributeValue(i);
                for (Mode each : Mode.values()) {
                    if (each.name().equalsIgnoreCase("MODE_" + value) || String.valueOf(each.ordinal()).equals(value)) {
                        mode = each;
                    }
                }
            }
        }
        setMax(mode == Mode.MODE_HUE ? 360 : 100);
        setProgressDrawable(track);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    color = withValue(progress);
                    showTrack();
                    for (OnColorPickListener listener : listeners) {
                        listener.onColorChanged(HSLColorPickerSeekBar.this, color, progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        setPickedColor(color);
    }

    public void addListener(OnColorPickListener listener) {
        listeners.add(listener);
    }

    /** Shows this colour; listeners are not told. */
    public void setPickedColor(IntegerHSLColor pickedColor) {
        color = pickedColor;
        setProgress(mode == Mode.MODE_HUE ? color.getIntH() : mode == Mode.MODE_SATURATION ? color.getIntS() : color.getIntL());
        showTrack();
    }

    private IntegerHSLColor withValue(int value) {
        return new IntegerHSLColor(mode == Mode.MODE_HUE ? value : color.getIntH(),
                mode == Mode.MODE_SATURATION ? value : color.getIntS(),
                mode == Mode.MODE_LIGHTNESS ? value : color.getIntL());
    }

    private void showTrack() {
        int[] colors = new int[mode == Mode.MODE_HUE ? 7 : 3];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = withValue(getMax() * i / (colors.length - 1)).toColorInt();
        }
        track.setColors(colors);
    }
}
