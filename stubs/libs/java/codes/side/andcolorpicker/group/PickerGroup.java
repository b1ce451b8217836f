// Stand-in for andcolorpicker's PickerGroup, under the names the app's callers use (register,
// listeners): keeps its HSL bars on one colour and hands each change a user makes on one bar to
// its listeners.
package codes.side.andcolorpicker.group;

import codes.side.andcolorpicker.hsl.HSLColorPickerSeekBar;
import codes.side.andcolorpicker.model.IntegerHSLColor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class PickerGroup implements HSLColorPickerSeekBar.OnColorPickListener {
    public final Set<HSLColorPickerSeekBar.OnColorPickListener> listeners = new LinkedHashSet<>();
    private final List<HSLColorPickerSeekBar> pickers = new ArrayList<>();

    public void register(HSLColorPickerSeekBar picker) {
        pickers.add(picker);
        picker.addListener(this);
    }

    /** Shows this colour on every bar; listeners are not told. */
    public void setColor(IntegerHSLColor color) {
        for (HSLColorPickerSeekBar picker : pickers) {
            picker.setPickedColor(color);
        }
    }

    @Override
    public void onColorChanged(HSLColorPickerSeekBar picker, IntegerHSLColor color, int value) {
        for (HSLColorPickerSeekBar other : pickers) {
            if (other != picker) {
                other.setPickedColor(color);
            }
        }
        for (HSLColorPickerSeekBar.OnColorPickListener listener : listeners) {
            listener.onColorChanged(picker, color, value);
        }
    }
}
