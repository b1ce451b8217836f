/*
 * Starts UniversityServer on port 80 with the sample students file and launches the app through
 * Launcher. It then saves the screen shown to target/screen.png and prints the activity's name
 * with the file's path. NATIVE graphics mode gives the drawing real pixels.
 */
package com.jalvivia.udege;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Paths;

import stubs.server.UniversityServer;

/**
 * The start command (README): runs the app under Robolectric with the university server's stand-in and its sample
 * data up, and writes a picture of the screen shown. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        UniversityServer server = UniversityServer.start(80, Paths.get("stubs/server/sample-students.txt"));
        try {
            Activity activity = Launcher.launch();
            File png = Launcher.screenshot(activity, new File("target/screen.png"));
            System.out.println("Screen shown (" + activity.getClass().getSimpleName() + "): " + png.getAbsolutePath());
        } finally {
            // Stopped in finally, so a failed launch or screenshot does not leave port 80 taken.
            server.stop();
        }
    }
}
