package app.database;

import android.content.ContentValues;

import java.util.Objects;

/**
 * Updates color, shade and HSL on every Custom row with the given materia_id. It is run on its own
 * thread by CustomTable.updateColorAsync.
 */
public final class CustomColorUpdater implements Runnable {
    public final CustomTable object;
    public final float lightness;
    public final long materiaId;
    public final float hue;
    public final int c0;
    public final float saturation;
    public final int c1;

    public CustomColorUpdater(CustomTable table, int color, int shade, float hue, float saturation, float lightness, long materiaId) {
        this.object = table;
        this.c0 = color;
        this.c1 = shade;
        this.hue = hue;
        this.saturation = saturation;
        this.lightness = lightness;
        this.materiaId = materiaId;
    }

    @Override
    public final void run() {
        // Fails immediately with NullPointerException if no table was supplied.
        Objects.requireNonNull(this.object);
        int color = this.c0;
        int shade = this.c1;
        float hue = this.hue;
        float saturation = this.saturation;
        float lightness = this.lightness;
        long materiaId = this.materiaId;
        ContentValues args = new ContentValues();
        args.put("color", color);
        args.put("shade", shade);
        args.put("h", hue);
        args.put("s", saturation);
        args.put("l", lightness);
        // Changes every row with that materia_id. When none exists, nothing is inserted and the
        // change is lost.
        this.object.getDatabase().update("Custom", args, "materia_id =?", new String[]{String.valueOf(materiaId)});
    }
}
