/*
 * Derives paints and three related colors from one base color. setColors passes the base through
 * h0.a_2.j with three different second arguments and puts the first result on colorPaint.
 */
package app.drawing;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class GradientPalette {

    public static final int[] threeColors = new int[3];
    public static final float[] threePositions = {0.0f, 0.5f, 1.0f};
    public static final int[] fourColors = new int[4];
    public static final float[] fourPositions = {0.0f, 0.0f, 0.5f, 1.0f};
    public int startColor, midColor, endColor;
    public final Paint colorPaint;
    public Paint clearPaint = new Paint();
    public final Path path = new Path();
    public final Paint fillPaint, outlinePaint;

    public GradientPalette() {
        this.colorPaint = new Paint();
        // Must follow the colorPaint assignment, since setColors writes to it; the starting base
        // is black.
        setColors(Color.BLACK);
        this.clearPaint.setColor(Color.TRANSPARENT);
        this.fillPaint = new Paint(Paint.DITHER_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // Copies fillPaint's dither flag and fill style as they are at this point.
        this.outlinePaint = new Paint(fillPaint);
    }


    public void setColors(int startColor) {
        this.startColor = h0.a_2.j(startColor, 0x44);
        this.midColor = h0.a_2.j(startColor, 0x14);
        this.endColor = h0.a_2.j(startColor, 0x0);
        this.colorPaint.setColor(this.startColor);
    }
}
