/*
 * Holds one class time. Text cells go into fields by their index, each teacher is appended to
 * groups, and the two integer times go into dates.
 */
package model;

import java.util.ArrayList;
import java.util.List;

/**
 * One class time of a subject. Fields: 5 horario, 6..11 the days (l m i j v s), 12 edificio, 13 aula,
 * 14 profesor (one call per teacher), 15 inicio, 16 fin, 17 inicio_int, 18 fin_int.
 */
public class ClaseHorario {
    public final String[] fields = new String[17];
    public final Integer[] dates = new Integer[2];
    public List<String> groups = new ArrayList<>();

    public void setField(byte index, String value) {
        if (index == 14) groups.add(value);
        else fields[index] = value;
    }

    public void setField(byte index, int value) {
        // Integer cells map index 17 to dates[0] and 18 to dates[1]; getInteger reads them back
        // the same way.
        dates[index - 17] = value;
    }

    public String getField(byte index) {
        return fields[index];
    }

    public Integer getInteger(byte index) {
        return dates[index - 17];
    }
}
