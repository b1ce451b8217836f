package com.jalvivia.udege.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;

import com.jalvivia.udege.Launcher;
import com.jalvivia.udege.R;
import com.jalvivia.udege.data.Core;
import com.jalvivia.udege.ui.logon.LogonActivity;
import com.jalvivia.udege.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseHelper;
import app.database.UsersTable;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Core core = (Core) RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // The helper is a process-wide singleton; each test has a new application and database.
        DatabaseHelper.instance = null;
    }

    @Test
    public void withNoStoredUserTheLogonFormShows() {
        Activity shown = Launcher.launch();

        assertEquals(LogonActivity.class, shown.getClass());
        assertNotNull(shown.findViewById(R.id.logon_forgot_button));
    }

    @Test
    public void withAStoredUserTheWeekScheduleShows() {
        var db = new UsersTable(core).getDatabase();
        ContentValues user = new ContentValues();
        user.put("codigo", "218345671");
        user.put("nip", "Sol2718");
        user.put("pidm", "1487203");
        user.put("nombre", "Ana Sofia Lopez");
        user.put("foto", "");
        user.put("tipo", 1);
        long id = db.insert("Usuarios", null, user);
        ContentValues career = new ContentValues();
        career.put("user_id", id);
        career.put("majr", "INCO");
        career.put("carrera", "Ingenieria En Computacion");
        career.put("sistema", 1);
        career.put("centro", "CUCEI");
        db.insert("Carreras", null, career);
        core.getSharedPreferences(core.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putLong(core.getString(R.string.app_pref_current_user_k), id).commit();
        core.onCreate();

        Activity shown = Launcher.launch();

        assertEquals(MainActivity.class, shown.getClass());
        assertNotNull(shown.findViewById(R.id.horario_lunes));
    }
}
