/*
 * A schedule subject with its five text fields, its class entries and its colour. The colour is
 * either a palette pair or HSL values; CoursePalette turns them into colour ints.
 */
package app.model;

import model.ClaseHorario;

import android.content.Context;

import app.session.CoursePalette;

import java.util.ArrayList;
import java.util.List;

/**
 * A subject of a schedule: fields 0..4 are NRC, clave, materia, sección and créditos.
 */
public class Course {
    public long userId;
    public String major;
    public String ciclo;
    public long materiaId;
    public final String[] fields = new String[5];
    public List<ClaseHorario> entries = new ArrayList<>();
    /**
     * {-1, -1} means no palette colour is chosen.
     */
    public byte[] palette = {-1, -1};
    /**
     * {-1, -1, -1} means no custom colour is set.
     */
    public float[] hsl = {-1, -1, -1};

    public void setCampo(int index, String value) {
        fields[index] = value;
    }

    /**
     * Index must be 0 to 4; anything else throws ArrayIndexOutOfBoundsException.
     */
    public String getValue(byte index) {
        return fields[index];
    }

    public void setColorIds(byte[] colors) {
        // The array given is kept, not copied, so later changes to it reach the course.
        this.palette = colors;
    }

    public void setColorValues(float[] hsl) {
        this.hsl = hsl;
    }

    /** The palette colour (palette = {color, shade}) or, when none is set, the custom HSL colour. */
    public int getColor(Context context) {
        return CoursePalette.getColor(context, palette, hsl);
    }

    /** Light text on dark backgrounds, dark text on light ones. */
    public int getTextColor() {
        return CoursePalette.getTextColor(palette, hsl);
    }
}
