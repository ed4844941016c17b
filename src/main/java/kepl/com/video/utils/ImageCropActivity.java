/*
 * Decodes the picture at the file path in the "BMP" extra twice: once for its bounds, once scaled
 * down. The crop button stores a 300×300 centre square and ends with RESULT_OK; if decoding failed
 * it just finishes.
 */
package kepl.com.video.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.FileInputStream;

import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;

/**
 * Shows the picture at the "BMP" file path and crops its centre square for a profile picture;
 * the result goes back through kac.setprofileBitmap.
 */
public class ImageCropActivity extends AppCompatActivity {
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        final KEPLApplicationController kac = (KEPLApplicationController) getApplicationContext();
        // The size is read first, so a large photo is decoded at about 600 pixels on its short side.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this returns no bitmap but fills outWidth and outHeight.
        decode(options);
        // Example: 3000×4000 gives 3000 / 600 = 5, and the decoder rounds that down to a power of
        // two, 4. Pictures under 1200 pixels on their short side give 1, the full size.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 600);
        options.inJustDecodeBounds = false;
        bitmap = decode(options);
        ((ImageView) findViewById(R.id.crop_img)).setImageBitmap(bitmap);
        ((Button) findViewById(R.id.crop_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed decode leaves bitmap null; finishing without setResult then reports
                // RESULT_CANCELED.
                if (bitmap != null) {
                    int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
                    // Scaled with filtering to 300×300, whatever the size of the square.
                    kac.setprofileBitmap(Bitmap.createScaledBitmap(square, 300, 300, true));
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    private Bitmap decode(BitmapFactory.Options options) {
        try {
            // Each decode opens its own stream, because the bounds pass has already read the first
            // one.
            FileInputStream in = new FileInputStream(getIntent().getStringExtra("BMP"));
            Bitmap b = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return b;
        } catch (Exception e) {
            Log.wtf("Failure is:", e.toString());
            return null;
        }
    }
}
