/*
 * The folder path is fixed from the session's account id at construction, so after an account
 * switch a new instance is needed.
 */
package app.storage;

import android.content.Context;

import java.io.File;

import app.session.AppState;

/**
 * The signed-in account's folder of custom pictures, files/user_&lt;id&gt;/custom_picture.
 */
public class ImageStorage {
    public final File folder;

    public ImageStorage(Context context) {
        folder = new File(context.getFilesDir(), "user_" + AppState.instance.session.id + "/custom_picture");
    }
}
