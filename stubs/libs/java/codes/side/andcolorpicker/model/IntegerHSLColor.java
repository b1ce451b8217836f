// Stand-in for andcolorpicker's IntegerHSLColor: a colour as hue (0..360), saturation (0..100) and
// lightness (0..100).
package codes.side.andcolorpicker.model;

import androidx.core.graphics.ColorUtils;

public final class IntegerHSLColor {
    private final int h;
    private final int s;
    private final int l;

    public IntegerHSLColor(int h, int s, int l) {
        this.h = h;
        this.s = s;
        this.l = l;
    }

    public static IntegerHSLColor fromColorInt(int color) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        return new IntegerHSLColor(Math.round(hsl[0]), Math.round(hsl[1] * 100f), Math.round(hsl[2] * 100f));
    }

    public int getIntH() {
        return h;
    }

    public int getIntS() {
        return s;
    }

    public int getIntL() {
        return l;
    }

    public int toColorInt() {
        return ColorUtils.HSLToColor(new float[] {h, s / 100f, l / 100f});
    }
}
