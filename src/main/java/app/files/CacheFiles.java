/*
 * Builds the names and paths of a user's stored schedule files, and opens output streams to them.
 * Every file lives in the user's own folder.
 */
package app.files;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * The stored schedule pages: files horario_<cycle> and horario_<cycle>_night in the user's folder
 * (filesDir/user_<id>), which WebFragment shows and AppState.deleteUserData removes.
 */
public final class CacheFiles {
    public final Context context;

    public CacheFiles(Context context) {
        this.context = context;
    }

    public String[] fileNames(Object cycle) {
        // A null cycle yields "horario_" and "horario__night" instead of throwing.
        String code = cycle == null ? "" : cycle.toString();
        return new String[]{"horario_" + code, "horario_" + code + "_night"};
    }

    public static File userFile(Context context, long userId, String name) {
        // For user 7 and name N this is filesDir/user_7/N.
        return new File(new File(context.getFilesDir(), "user_" + userId), name);
    }

    public FileOutputStream openOutput(long userId, String name) throws FileNotFoundException {
        File file = userFile(context, userId, name);
        // Creates the user folder on first use; without it the FileOutputStream would fail with
        // FileNotFoundException.
        file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }
}
