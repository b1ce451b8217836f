/*
 * A JUnit rule that gives every test a new database and a running UniversityServer, and undoes in
 * after what the test left in the process.
 */
package com.jalvivia.udege;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.rules.ExternalResource;

import java.io.IOException;

import app.database.DatabaseHelper;
import sgp.StandIn;
import stubs.server.UniversityServer;

/**
 * For the tests against the university stand-in: each starts with a new database and the stand-in, and ends
 * with the activities it started closed, the stand-in stopped and night mode, which is
 * process-wide, back at its default.
 */
public final class AppRun extends ExternalResource {
    /**
     * Public so that tests can reconfigure the running server or swap in another one, as
     * EncuestasJobTest does; after stops whichever server is held here at the end.
     */
    public UniversityServer server;

    @Override
    protected void before() throws IOException {
        // Dropping the shared helper keeps the previous test's database object from being reused.
        DatabaseHelper.instance = null;
        server = StandIn.start();
    }

    @Override
    protected void after() {
        Launcher.closeAll();
        server.stop();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }
}
