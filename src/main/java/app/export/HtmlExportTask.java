/*
 * Saves a fetched page to a file stream on a background thread. Write and close errors are logged,
 * not thrown.
 */
package app.export;

import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import logging.Logger;

/**
 * Writes a fetched page to an open file stream in the background and closes the stream. The text
 * is written in ISO-8859-1, the charset the page was read in.
 */
public class HtmlExportTask extends AsyncTask<Void, Void, Void> {
    public final FileOutputStream stream;
    public final StringBuilder builder;

    public HtmlExportTask(FileOutputStream stream, StringBuilder builder) {
        this.stream = stream;
        this.builder = builder;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Encoding with ISO-8859-1 keeps the bytes the page arrived as, so the saved file
            // reads back the same.
            stream.write(builder.toString().getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            Logger.logError(e);
        } finally {
            // The finally block closes the stream even when the write failed, so the file handle
            // is not left open.
            try {
                stream.close();
            } catch (IOException e) {
                Logger.logError(e);
            }
        }
        return null;
    }
}
