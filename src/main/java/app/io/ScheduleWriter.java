/*
 * Writes the same schedule page to the day and night files on a background thread.
 */
package app.io;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import logging.Logger;

/**
 * Writes the schedule page, in the page's own ISO-8859-1, to its day and night files.
 */
public final class ScheduleWriter extends AsyncTask<Void, Void, Void> {
    public final FileOutputStream output;
    public final FileOutputStream nightOutput;
    public final StringBuilder page;

    public ScheduleWriter(FileOutputStream output, FileOutputStream nightOutput, StringBuilder page) {
        this.output = output;
        this.nightOutput = nightOutput;
        this.page = page;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // The page is encoded once and the same bytes go to both files, so they stay identical.
        byte[] bytes = page.toString().getBytes(StandardCharsets.ISO_8859_1);
        for (OutputStream stream : new OutputStream[]{output, nightOutput}) {
            // Each stream has its own try, so a failure on the day file still lets the night file
            // be written.
            try {
                stream.write(bytes);
                stream.close();
            } catch (IOException e) {
                Logger.logError(e);
            }
        }
        return null;
    }
}
