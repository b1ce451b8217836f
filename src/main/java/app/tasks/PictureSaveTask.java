/*
 * Deletes every entry of the storage folder whose absolute path differs from path, leaving at most
 * that one picture in place.
 */
package app.tasks;

import java.io.File;

import app.storage.ImageStorage;

/**
 * Keeps only the picture at path in the custom picture folder; with "" no custom picture is kept.
 */
public class PictureSaveTask implements Runnable {
    public final ImageStorage storage;
    public final String path;

    public PictureSaveTask(ImageStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    @Override
    public void run() {
        // listFiles gives null when the folder is missing or unreadable, and then nothing is
        // deleted.
        File[] files = storage.folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // The comparison is on absolute paths, so path must be in that form for its file
                // to survive.
                if (!file.getAbsolutePath().equals(path)) {
                    file.delete();
                }
            }
        }
    }
}
