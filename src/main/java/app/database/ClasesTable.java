/*
 * Stores the class times of subjects in the Clases table and assembles a cycle's subjects with
 * their colours and classes. insertClase flattens a ClaseHorario into one row, reading fields 5 to
 * 18 and joining its teachers with ';'. getClasesByMateria rebuilds ClaseHorario objects with the
 * same field numbers and splits the teachers apart again. query reads Materias rows, fills each
 * Course's colours through a CustomTable that shares this table's helper, then attaches the
 * subject's classes.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import model.ClaseHorario;
import app.model.Course;
import logging.Logger;

public class ClasesTable extends BaseTable {
    public ClasesTable() {
        // The columns from horario to fin_int line up with the ClaseHorario fields 5 to 18 that
        // insertClase and getClasesByMateria use.
        String[][] clases = {{"user_id", "INTEGER"}, {"carrera", "TEXT"}, {"ciclo", "TEXT"}, {"materia_id", "INTEGER"},
                {"horario", "TEXT"}, {"l", "TEXT"}, {"m", "TEXT"}, {"i", "TEXT"}, {"j", "TEXT"}, {"v", "TEXT"}, {"s", "TEXT"},
                {"edificio", "TEXT"}, {"aula", "TEXT"}, {"profesor", "TEXT"}, {"inicio", "TEXT"}, {"fin", "TEXT"},
                {"inicio_int", "INTEGER"}, {"fin_int", "INTEGER"}};
        this.tableName = "Clases";
        this.columns = clases;
    }

    public ClasesTable(Context ctx) {
        String[][] clases = {{"user_id", "INTEGER"}, {"carrera", "TEXT"}, {"ciclo", "TEXT"}, {"materia_id", "INTEGER"},
                {"horario", "TEXT"}, {"l", "TEXT"}, {"m", "TEXT"}, {"i", "TEXT"}, {"j", "TEXT"}, {"v", "TEXT"}, {"s", "TEXT"},
                {"edificio", "TEXT"}, {"aula", "TEXT"}, {"profesor", "TEXT"}, {"inicio", "TEXT"}, {"fin", "TEXT"},
                {"inicio_int", "INTEGER"}, {"fin_int", "INTEGER"}};
        this.tableName = "Clases";
        this.columns = clases;
        this.initHelper(ctx);
    }

    /**
     * Deletes the rows of one user, career and cycle; here the career is matched as text, not by
     * career id.
     */
    public void deleteClases(long userId, String carrera, String ciclo) {
        this.getDatabase().delete("Clases", "user_id =? AND carrera =? AND ciclo =?", new String[]{String.valueOf(userId), carrera, ciclo});
    }

    /**
     * Returns every class row of one subject as a ClaseHorario, or an empty list when there are
     * none.
     */
    public List<ClaseHorario> getClasesByMateria(long materiaId) {
        SQLiteDatabase db = getDatabase();
        Cursor classesCursor = db.query("Clases", new String[]{"horario", "l", "m", "i", "j", "v", "s",
                        "edificio", "aula", "profesor", "inicio", "fin", "inicio_int", "fin_int"},
                "materia_id =?", new String[]{String.valueOf(materiaId)},
                null, null, null);
        List<ClaseHorario> classes = new ArrayList<>();
        if (classesCursor.moveToFirst()) {
            do {
                ClaseHorario newHorario = new ClaseHorario();
                // column runs 5..18 while cursorColumn runs 0..13, so cursor column k fills field
                // k+5: horario at 0 goes to field 5, and profesor at 9 goes to field 14.
                for (byte column = 5, cursorColumn = 0; cursorColumn < 14; column++, cursorColumn++) {
                    if (column == 14) {
                        // Several teachers are stored separated by ';'
                        String profs = classesCursor.getString(cursorColumn);
                        // For "A;B", setField(14, ...) is called twice, once per name; without a
                        // ';' it is called once with the whole value, even when that value is
                        // empty.
                        if (profs.contains(";")) {
                            try {
                                String[] names = profs.split(";");
                                for (String name : names) {
                                    newHorario.setField(column, name);
                                }
                            } catch (PatternSyntaxException ex) {
                                ex.printStackTrace();
                                Logger.logError(ex);
                            }
                        } else {
                            newHorario.setField(column, profs);
                        }
                    } else if (cursorColumn < 12) {
                        newHorario.setField(column, classesCursor.getString(cursorColumn));
                    } else {
                        // Columns 12 and 13, inicio_int and fin_int, are read as ints into fields
                        // 17 and 18.
                        newHorario.setField(column, classesCursor.getInt(cursorColumn));
                    }
                }
                classes.add(newHorario);
            } while (classesCursor.moveToNext());
        }
        classesCursor.close();
        return classes;
    }

    /**
     * Writes one Clases row for a class of the given subject; materia.materiaId must already hold
     * the Materias row id, which SaveScheduleTask assigns before calling this.
     */
    public void insertClase(Course materia, ClaseHorario clase) {
        SQLiteDatabase db = this.getDatabase();
        ContentValues claseValues = new ContentValues();
        claseValues.put("user_id", materia.userId);
        claseValues.put("carrera", materia.major);
        claseValues.put("ciclo", materia.ciclo);
        claseValues.put("materia_id", materia.materiaId);
        // Field numbers 5..13 and 15..18 are the ones getClasesByMateria fills, so a row read back
        // lands in the same fields.
        claseValues.put("horario", clase.getField((byte) 5));
        claseValues.put("l", clase.getField((byte) 6));
        claseValues.put("m", clase.getField((byte) 7));
        claseValues.put("i", clase.getField((byte) 8));
        claseValues.put("j", clase.getField((byte) 9));
        claseValues.put("v", clase.getField((byte) 10));
        claseValues.put("s", clase.getField((byte) 11));
        claseValues.put("edificio", clase.getField((byte) 12));
        claseValues.put("aula", clase.getField((byte) 13));
        // Teachers come from clase.groups, joined with ';': a list "A", "B" becomes "A;B", and an
        // empty list becomes an empty string.
        StringBuilder profsStr = new StringBuilder();
        List<String> profs = clase.groups;
        for (byte index = 0; index < profs.size(); index = (byte) (index + 1)) {
            if (index > 0) {
                profsStr.append(";");
            }
            profsStr.append(profs.get(index));
        }
        claseValues.put("profesor", profsStr.toString());
        claseValues.put("inicio", clase.getField((byte) 15));
        claseValues.put("fin", clase.getField((byte) 16));
        // getInteger rather than getField is used, so these two values go into the INTEGER
        // columns.
        claseValues.put("inicio_int", clase.getInteger((byte) 17));
        claseValues.put("fin_int", clase.getInteger((byte) 18));
        db.insert("Clases", null, claseValues);
    }

    /**
     * The subjects of one user, career and cycle from Materias, each with its colour from Custom and
     * its class times.
     */
    public List<Course> query(long userId, String carrera, String ciclo) {
        // The cursor starts before the first row, so moveToNext alone visits every Materias row;
        // when none match, the list stays empty.
        List<Course> courses = new ArrayList<>();
        Cursor cursor = getDatabase().query("Materias", new String[]{"id", "nrc", "clave", "materia", "seccion", "creditos"},
                "user_id =? AND carrera =? AND ciclo =?", new String[]{String.valueOf(userId), carrera, ciclo}, null, null, null);
        // The CustomTable is built without a Context and handed this table's helper, so it reads
        // through the same helper instead of running initHelper.
        CustomTable custom = new CustomTable();
        custom.helper = this.helper;
        while (cursor.moveToNext()) {
            Course course = new Course();
            course.userId = userId;
            course.major = carrera;
            course.ciclo = ciclo;
            course.materiaId = cursor.getLong(0);
            // Cursor columns 1..5 (nrc, clave, materia, seccion, creditos) go to setCampo fields
            // 0..4, so field 0 is the nrc.
            for (int field = 0; field < 5; field++) {
                course.setCampo(field, cursor.getString(field + 1));
            }
            // Matches Custom by materia_id alone and writes into course.palette and course.hsl in
            // place; when no Custom row exists, both keep their prior values.
            custom.readCustom("materia_id =?", new String[]{String.valueOf(course.materiaId)}, course.palette, course.hsl);
            // Runs one more query per subject, so n subjects cost one Materias query plus n Custom
            // and n Clases queries.
            course.entries = getClasesByMateria(course.materiaId);
            courses.add(course);
        }
        cursor.close();
        return courses;
    }
}
