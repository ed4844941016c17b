package kepl.com.video.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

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
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("BMP"), options);
        ((ImageView) findViewById(R.id.crop_img)).setImageBitmap(bitmap);
        ((Button) findViewById(R.id.crop_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bitmap != null) {
                    int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
                    kac.setprofileBitmap(Bitmap.createScaledBitmap(square, 300, 300, true));
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
}
