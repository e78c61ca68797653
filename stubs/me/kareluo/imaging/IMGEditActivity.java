/*
 * Stand-in for the image-editing UI library (no registry serves it): it does no editing, it saves
 * the given image to IMAGE_SAVE_PATH as JPEG and returns the saved size, as the editor does.
 */
package me.kareluo.imaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class IMGEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra("IMAGE_URI");
        File saveFile = new File(getIntent().getStringExtra("IMAGE_SAVE_PATH"));
        // A file Uri or a bare path: either way the path part names the file.
        Bitmap image = uri == null ? null : BitmapFactory.decodeFile(uri.getPath());
        if (image != null) {
            saveFile.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(saveFile)) {
                image.compress(Bitmap.CompressFormat.JPEG, 100, out);
                setResult(RESULT_OK, new Intent()
                        .putExtra("width", image.getWidth())
                        .putExtra("height", image.getHeight()));
            } catch (IOException e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
