package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A subject of a schedule: fields 0..4 are NRC, clave, materia, sección and créditos.
 */
public class Course {
    public long studentId;
    public String major;
    public String cycleTitle;
    public long materiaId;
    public final String[] fields = new String[5];
    public List<ClaseHorario> entries = new ArrayList<>();
    public byte[] colors = {-1, -1};
    public float[] hsl = {-1, -1, -1};

    public void setField(int index, String value) {
        fields[index] = value;
    }

    public String getField(byte index) {
        return fields[index];
    }

    public void setColorIds(byte[] colors) {
        this.colors = colors;
    }

    public void setColorValues(float[] hsl) {
        this.hsl = hsl;
    }
}
