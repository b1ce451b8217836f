/*
 * Robolectric tests of the app's start, where Launcher.launch returns the activity it shows: the
 * logon form when no student is stored, and the week schedule once MainScreens.storeStudent has
 * stored one. Each test clears the DatabaseHelper singleton first and closes what Launcher opened
 * afterwards.
 */
package com.jalvivia.udege.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.jalvivia.udege.Launcher;
import com.jalvivia.udege.R;
import com.jalvivia.udege.ui.MainScreens;
import com.jalvivia.udege.data.Core;
import com.jalvivia.udege.ui.logon.LogonActivity;
import com.jalvivia.udege.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.database.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Core core = (Core) RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() {
        // The helper is a process-wide singleton; each test has a new application and database.
        DatabaseHelper.instance = null;
    }

    @After
    public void close() {
        Launcher.closeAll();
    }

    @Test
    public void withNoStoredUserTheLogonFormShows() {
        Activity shown = Launcher.launch();

        assertEquals(LogonActivity.class, shown.getClass());
        assertNotNull(shown.findViewById(R.id.logon_forgot_button));
    }

    @Test
    public void withAStoredUserTheWeekScheduleShows() {
        // The student is stored before launch, so the start finds one and opens MainActivity
        // instead of the logon form.
        MainScreens.storeStudent();

        Activity shown = Launcher.launch();

        assertEquals(MainActivity.class, shown.getClass());
        assertNotNull(shown.findViewById(R.id.horario_lunes));
    }
}
