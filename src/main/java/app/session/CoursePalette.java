/*
 * Holds a fixed grid of palette colours and two changeable text colours, and gives a course its
 * background from either a palette index pair or an HSL triple. getTextColor reads the app-wide
 * title colour mode and, in automatic mode, tests the luminance of the colour getColor returns.
 */
package app.session;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

/**
 * The course colour palette and the two text colours drawn on it. colorTable[color][shade] is a
 * colour; Course.palette holds such a pair of indexes.
 */
public class CoursePalette {
    /**
     * Ten rows of nine colours each; a pair {color, shade} indexes it, so color runs from 0 to
     * maxIndex and shade from 0 to 8.
     */
    public static final int[][] colorTable = {
            {0xFFFFCDD2, 0xFFEF9A9A, 0xFFE57373, 0xFFEF5350, 0xFFF44336, 0xFFE53935, 0xFFD32F2F, 0xFFC62828, 0xFFB71C1C},
            {0xFFF8BBD0, 0xFFF48FB1, 0xFFF06292, 0xFFEC407A, 0xFFE91E63, 0xFFD81B60, 0xFFC2185B, 0xFFAD1457, 0xFF880E4F},
            {0xFFE1BEE7, 0xFFCE93D8, 0xFFBA68C8, 0xFFAB47BC, 0xFF9C27B0, 0xFF8E24AA, 0xFF7B1FA2, 0xFF6A1B9A, 0xFF4A148C},
            {0xFFC5CAE9, 0xFF9FA8DA, 0xFF7986CB, 0xFF5C6BC0, 0xFF3F51B5, 0xFF3949AB, 0xFF303F9F, 0xFF283593, 0xFF1A237E},
            {0xFFBBDEFB, 0xFF90CAF9, 0xFF64B5F6, 0xFF42A5F5, 0xFF2196F3, 0xFF1E88E5, 0xFF1976D2, 0xFF1565C0, 0xFF0D47A1},
            {0xFFB2DFDB, 0xFF80CBC4, 0xFF4DB6AC, 0xFF26A69A, 0xFF009688, 0xFF00897B, 0xFF00796B, 0xFF00695C, 0xFF004D40},
            {0xFFC8E6C9, 0xFFA5D6A7, 0xFF81C784, 0xFF66BB6A, 0xFF4CAF50, 0xFF43A047, 0xFF388E3C, 0xFF2E7D32, 0xFF1B5E20},
            {0xFFFFECB3, 0xFFFFE082, 0xFFFFD54F, 0xFFFFCA28, 0xFFFFC107, 0xFFFFB300, 0xFFFFA000, 0xFFFF8F00, 0xFFFF6F00},
            {0xFFFFE0B2, 0xFFFFCC80, 0xFFFFB74D, 0xFFFFA726, 0xFFFF9800, 0xFFFB8C00, 0xFFF57C00, 0xFFEF6C00, 0xFFE65100},
            {0xFFD7CCC8, 0xFFBCAAA4, 0xFFA1887F, 0xFF8D6E63, 0xFF795548, 0xFF6D4C41, 0xFF5D4037, 0xFF4E342E, 0xFF3E2723}
    };
    /** The highest colour index of colorTable. */
    public static final byte maxIndex = (byte) (colorTable.length - 1);
    /** Text colours for dark and light backgrounds; MainViewModel sets them from the resources. */
    public static int lightText = 0xFFFFFFFF;
    /**
     * Shared mutable statics; getTextColor returns whatever they hold at the time of the call.
     */
    public static int darkText = 0xDE000000;

    public static int resolveColor(Context context, int colorRes) {
        // A thin wrapper over ContextCompat.getColor.
        return ContextCompat.getColor(context, colorRes);
    }

    /** The palette colour (colors = {color, shade}) or, when none is set (-1), the HSL colour. */
    public static int getColor(Context context, byte[] colors, float[] hsl) {
        // Only colors[0] decides between palette and HSL; the context is never read here, which is
        // why getTextColor can pass null.
        if (colors[0] != -1) return colorTable[colors[0]][colors[1]];
        // hsl holds hue, saturation and lightness; for example {0, 0, 0.5f} gives a mid grey.
        return ColorUtils.HSLToColor(hsl);
    }

    /**
     * The schedule setting's title colour mode: 1 always light, 2 always dark; else light text on
     * dark colours and dark text on light ones.
     */
    public static int getTextColor(byte[] colors, float[] hsl) {
        int mode = AppState.instance.titleColorMode;
        // Any non-zero mode other than 1, not only 2, gives darkText.
        if (mode != 0) return mode == 1 ? lightText : darkText;
        // Luminance below 0.5 takes lightText: a background at 0.2 gets lightText, one at 0.8 gets
        // darkText.
        return ColorUtils.calculateLuminance(getColor(null, colors, hsl)) < 0.5 ? lightText : darkText;
    }
}
