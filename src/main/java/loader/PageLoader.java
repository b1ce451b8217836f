/*
 * Runnable that picks a stored page file from WebFragment's arguments, reads it whole and posts
 * its text to WebViewModel.html. The text is decoded as ISO-8859-1. Any read error, including a
 * file missing under both names, is logged and nothing is posted.
 */
package loader;

import android.content.res.Configuration;
import android.os.Bundle;

import com.jalvivia.udege.ui.webview.WebViewModel;

import app.files.CacheFiles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import logging.Logger;

/**
 * Reads a stored page (WebFragment's arguments user_id, file_name, night_variant) and hands its
 * HTML to the view model. In night mode, where the WebView cannot darken pages itself, the night
 * file is read when asked for.
 */
public final class PageLoader implements Runnable {
    public final WebViewModel viewModel;
    public final Bundle args;
    public final int uiMode;
    public final boolean forceDark;

    public PageLoader(WebViewModel viewModel, Bundle args, int uiMode, boolean forceDark) {
        this.viewModel = viewModel;
        this.args = args;
        this.uiMode = uiMode;
        this.forceDark = forceDark;
    }

    @Override
    public void run() {
        String name = args.getString("file_name");
        if (args.getBoolean("night_variant") && uiMode == Configuration.UI_MODE_NIGHT_YES && !forceDark) {
            // Example: file_name "page", night_variant true, night mode and forceDark false give
            // "page_night". If that file is absent, "html/page_night.html" is tried next.
            name = name + "_night";
        }
        File file = CacheFiles.userFile(viewModel.getApplication(), args.getLong("user_id"), name);
        // The grades and account status pages are saved as html/<name>.html, the schedule's as <name>.
        if (!file.exists()) {
            file = CacheFiles.userFile(viewModel.getApplication(), args.getLong("user_id"), "html/" + name + ".html");
        }
        try (InputStream input = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            // A single read may return fewer bytes than asked, so it loops; a negative count means
            // the file ended early, and the shorter text is kept.
            while (read < bytes.length) {
                int n = input.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            // postValue can be called from any thread; observers still receive the value on the
            // main thread.
            viewModel.html.postValue(new String(bytes, 0, read, StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            Logger.logError(e);
        }
    }
}
