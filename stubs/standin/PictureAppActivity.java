// Stand-in for the device's gallery, camera and crop apps (files only): the gallery answers a
// picture it makes, the camera writes one where it is asked to (EXTRA_OUTPUT), and the crop cuts
// the picture it is given to the asked aspect, scales it to the asked size and writes it there;
// each answers RESULT_OK. Their pictures are plain: the gallery's blue, the camera's green.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PictureAppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent asked = getIntent();
        Uri output = asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try {
            if (Intent.ACTION_PICK.equals(asked.getAction())) {
                // A real gallery lets the user choose an existing picture; this stub shows no
                // choice, makes a new blue picture in its own cache directory and answers its file
                // URI.
                Uri picked = Uri.fromFile(new File(getCacheDir(), "gallery-" + System.currentTimeMillis() + ".jpg"));
                write(plain(Color.BLUE), picked);
                setResult(RESULT_OK, new Intent().setData(picked));
            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.getAction())) {
                write(plain(Color.GREEN), output);
                setResult(RESULT_OK);
            } else {
                Bitmap picture;
                try (InputStream in = new FileInputStream(asked.getData().getPath())) {
                    picture = BitmapFactory.decodeStream(in);
                }
                int x = asked.getIntExtra("aspectX", 1), y = asked.getIntExtra("aspectY", 1);
                int w = Math.min(picture.getWidth(), picture.getHeight() * x / y), h = w * y / x;
                Bitmap cut = Bitmap.createBitmap(picture, (picture.getWidth() - w) / 2, (picture.getHeight() - h) / 2, w, h);
                write(Bitmap.createScaledBitmap(cut, asked.getIntExtra("outputX", w), asked.getIntExtra("outputY", h), true), output);
                setResult(RESULT_OK);
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** A picture of one colour, 64 by 48. */
    private static Bitmap plain(int color) {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    private void write(Bitmap picture, Uri to) throws IOException {
        try (OutputStream out = new FileOutputStream(to.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
