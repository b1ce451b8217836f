/*
 * Tests Core and its data helpers without any server. A student is written straight into the
 * Usuarios, Carreras and Ingreso tables and marked current in the default shared preferences.
 * After Core.onCreate, the student must be back in UserPrefs and AppState. Other tests check that
 * PageText turns cycle codes and the page's escapes into display text, and that periods written by
 * SaveScheduleTask read back unchanged through PeriodsTable.
 */
package com.jalvivia.udege.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.jalvivia.udege.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.PeriodsTable;
import app.database.SaveScheduleTask;
import app.database.UsersTable;
import app.model.AccountData;
import app.model.Carrera;
import app.session.AppState;
import app.session.UserPrefs;
import app.util.PageText;

@RunWith(RobolectricTestRunner.class)
public class CoreRestoreTest {
    /**
     * The test application is Core itself, so calling onCreate again reruns its startup on this
     * same instance.
     */
    private final Core core = (Core) RuntimeEnvironment.getApplication();

    /**
     * Inserts one user, two careers and one enrolment, and returns the user's row id, which links
     * the other two tables through user_id.
     */
    private long storeUser(SQLiteDatabase db) {
        ContentValues user = new ContentValues();
        user.put("codigo", "219876543");
        user.put("nip", "secret");
        user.put("pidm", "1234567");
        user.put("nombre", "Ana Torres");
        user.put("foto", "");
        user.put("tipo", 1);
        long id = db.insert("Usuarios", null, user);
        // Each row gives its values in the order of columns below. The two careers differ in every
        // field, so the assertions can tell which row was read into which position.
        String[][] careers = {{"INCO", "2019A", "1", "Ingenieria En Computacion", "LICENCIATURA", "ACTIVO", "2023B", "CUCEI", "GUADALAJARA"},
                {"LCON", "2021B", "2", "Licenciatura En Contaduria", "LICENCIATURA", "BAJA", "2022A", "CUCEA", "ZAPOPAN"}};
        String[] columns = {"majr", "admision", "sistema", "carrera", "nivel", "situacion", "ultimo_ciclo", "centro", "sede"};
        for (String[] career : careers) {
            ContentValues values = new ContentValues();
            values.put("user_id", id);
            // The i-th column takes the i-th value, so both arrays must stay the same length.
            for (int i = 0; i < columns.length; i++) values.put(columns[i], career[i]);
            db.insert("Carreras", null, values);
        }
        ContentValues ingreso = new ContentValues();
        ingreso.put("user_id", id);
        ingreso.put("ciclo", "2019A");
        ingreso.put("procedencia", "PREPA 5");
        ingreso.put("tipo", "PRIMER INGRESO");
        ingreso.put("pep", "90.1");
        ingreso.put("paa", "1200");
        ingreso.put("pa", "170.5");
        ingreso.put("av", "A");
        ingreso.put("carrera", "INCO");
        db.insert("Ingreso", null, ingreso);
        return id;
    }

    @Test
    public void onCreateRestoresTheStoredCurrentUser() {
        long id = storeUser(new UsersTable(core).getDatabase());
        // Written to the preferences file and key that the restore reads. commit writes
        // synchronously, so onCreate below already sees the id.
        core.getSharedPreferences(core.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putLong(core.getString(R.string.app_pref_current_user_k), id).commit();

        core.onCreate();

        assertEquals(id, UserPrefs.instance.userId);
        AccountData session = AppState.instance.session;
        assertEquals("219876543", session.code);
        assertEquals("Ana Torres", session.name);
        assertEquals(2, session.careers.size());
        Carrera second = session.careers.get(1);
        assertEquals(id, second.userId);
        assertEquals("LCON", second.code);
        assertEquals("2021B", second.admision);
        // sistema goes in as the text "2" and must come back as the number 2.
        assertEquals(2, second.sistema);
        assertEquals("Licenciatura En Contaduria", second.name);
        assertEquals("BAJA", second.situacion);
        assertEquals("2022A", second.ultimoCiclo);
        assertEquals("CUCEA", second.centro);
        assertEquals("ZAPOPAN", second.sede);
        // With no stored choice the last career is the current one.
        assertEquals(1, AppState.instance.majr);
        // Follows majr: index 1 is the second stored career, the contaduria one.
        assertEquals("Licenciatura En Contaduria", AppState.currentCareerName());
        assertEquals(1, session.ingresos.size());
        assertEquals("2019A", session.ingresos.get(0).ciclo);
        assertEquals("PREPA 5", session.ingresos.get(0).procedencia);
        assertEquals("INCO", session.ingresos.get(0).carrera);
    }

    @Test
    public void cycleCodesAndEntitiesConvert() {
        PageText parser = PageText.instance;
        // The year stays whole and the last two digits choose the letter, as asserted here: 20
        // gives B, 10 gives A, 80 gives V.
        assertEquals("2021-B", parser.extractField((byte) 10, "<B>202120</B>"));
        assertEquals("2020-A", parser.extractField((byte) 10, "<B>202010</B>"));
        assertEquals("2019-V", parser.extractField((byte) 10, "<B>201980</B>"));
        // The page's own short escapes become accented letters, while a standard entity such as
        // &amp; on the next line is left as it is.
        assertEquals("José Maño", parser.decodeHtmlEntities("Jos&ea; Ma~o"));
        assertEquals("A&amp;B", parser.decodeHtmlEntities("A&amp;B"));
    }

    @Test
    public void scheduleTaskStoresPeriodsThatReadBack() {
        Map<String, Object> extras = new HashMap<>();
        // Display texts and their numeric date ranges go in at matching indexes.
        extras.put("periodos", new String[]{"Del 15/01 al 30/05", "Del 01/06 al 15/06"});
        List<Integer[]> ranges = new ArrayList<>();
        ranges.add(new Integer[]{20240115, 20240530});
        ranges.add(new Integer[]{20240601, 20240615});
        // The key is spelled exactly as getPeriods returns it below; both sides must keep this
        // spelling.
        extras.put("peridos_int", ranges);
        extras.put("timestamp", "hoy");
        // doInBackground runs straight on the test thread, so the rows are written before the
        // read.
        new SaveScheduleTask(core, 7, 3, "Ingenieria", "2024-A", extras).doInBackground();

        // Looked up with the same three keys the task was given.
        Map<String, Object> read = new PeriodsTable(core).getPeriods(7, 3, "2024-A");
        assertArrayEquals((String[]) extras.get("periodos"), (String[]) read.get("periodos"));
        List<Integer[]> readRanges = (List<Integer[]>) read.get("peridos_int");
        assertEquals(2, readRanges.size());
        assertArrayEquals(ranges.get(1), readRanges.get(1));
    }
}
