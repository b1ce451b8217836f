/*
 * A Runnable that writes one subject's colour, shade and HSL values to its Custom rows off the
 * calling thread. The values are captured in final fields at construction, so later changes by the
 * caller do not reach the update. CustomTable.updateColorAsync creates one per call and starts it
 * on a new Thread.
 */
package app.database;

import android.content.ContentValues;

import java.util.Objects;

public final class CustomColorUpdater implements Runnable {
    public final CustomTable table;
    public final float lightness;
    public final long materiaId;
    public final float hue;
    public final int color;
    public final float saturation;
    public final int shade;

    public CustomColorUpdater(CustomTable table, int color, int shade, float hue, float saturation, float lightness, long materiaId) {
        this.table = table;
        this.color = color;
        this.shade = shade;
        this.hue = hue;
        this.saturation = saturation;
        this.lightness = lightness;
        this.materiaId = materiaId;
    }

    @Override
    public final void run() {
        // Throws NullPointerException before any write when the updater was built without a table.
        Objects.requireNonNull(this.table);
        int color = this.color;
        int shade = this.shade;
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
        // update changes only existing rows with this materia_id and inserts none; when no row
        // matches, nothing is written.
        this.table.getDatabase().update("Custom", args, "materia_id =?", new String[]{String.valueOf(materiaId)});
    }
}
