// Stand-in for the image picker library's ImagePickerActivity: a small replacement that lets the
// platform's content picker choose an image, centre-crops it to the requested ratio, scales it down
// to the maximum size, saves it as a JPEG in the save directory and answers RESULT_OK with the
// saved file's Uri. Extras as the library reads them; must be declared in the app's manifest.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePickerActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            String[] mimeTypes = getIntent().getStringArrayExtra("extra.mime_types");
            if (mimeTypes != null && mimeTypes.length > 0) {
                pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            startActivityForResult(pick, PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File saved = null;
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                saved = save(data.getData());
            }
            catch (IOException e) {
                // An unreadable picture is answered as cancelled.
            }
        }
        if (saved != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        }
        else {
            // The library answers a failure with its own error result code and a message; here
            // every failure, including a folder that cannot be made, ends as RESULT_CANCELED.
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private File save(Uri uri) throws IOException {
        Bitmap image;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            image = in == null ? null : BitmapFactory.decodeStream(in);
        }
        if (image == null) {
            return null;
        }
        Intent request = getIntent();
        float cropX = request.getFloatExtra("extra.crop_x", 0f);
        float cropY = request.getFloatExtra("extra.crop_y", 0f);
        // An automatic centre crop with no crop screen, unlike the library, which lets the user
        // adjust the crop on its own crop screen.
        if (request.getBooleanExtra("extra.crop", false) && cropX > 0f && cropY > 0f) {
            int width = Math.min(image.getWidth(), Math.round(image.getHeight() * cropX / cropY));
            int height = Math.min(image.getHeight(), Math.round(image.getWidth() * cropY / cropX));
            image = Bitmap.createBitmap(image, (image.getWidth() - width) / 2, (image.getHeight() - height) / 2,
                    Math.max(width, 1), Math.max(height, 1));
        }
        int maxWidth = request.getIntExtra("extra.max_width", 0);
        int maxHeight = request.getIntExtra("extra.max_height", 0);
        float scale = 1f;
        if (maxWidth > 0) scale = Math.min(scale, (float) maxWidth / image.getWidth());
        if (maxHeight > 0) scale = Math.min(scale, (float) maxHeight / image.getHeight());
        if (scale < 1f) {
            image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
        }
        String directory = request.getStringExtra("extra.save_directory");
        File folder = directory != null ? new File(directory) : getCacheDir();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
