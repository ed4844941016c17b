/*
 * Lets the user take a profile photo with the camera or pick one from the gallery, turns either
 * choice into a file path, and sends that path to ImageCropActivity; the crop's outcome is then
 * shown in photo_img. Everything meets in onActivityResult under three request codes: 1 for the
 * camera, 2 for the gallery and 100 for the crop, and only 1 and 2 lead on to a crop. The next
 * button moves on to TopicSelectionActivity whether or not a photo was chosen.
 */
package kepl.com.video.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.utils.ImageCropActivity;

/**
 * Sign-up step after UserTypeActivity: the user may add a profile photo from the camera or the
 * gallery, cropped in ImageCropActivity and uploaded, or go on without one to TopicSelectionActivity.
 */
public class PhotoActivity extends AppCompatActivity {
    KEPLApplicationController kac;
    ImageView photo_img;
    /**
     * Fixed cache file the camera thumbnail is written to; each capture overwrites it.
     */
    File captured;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        kac = (KEPLApplicationController) getApplicationContext();
        photo_img = (ImageView) findViewById(R.id.photo_img);
        captured = new File(getCacheDir(), "profile.jpg");
        ((Button) findViewById(R.id.camera_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without EXTRA_OUTPUT the camera app returns only a small thumbnail bitmap in the
                // result's "data" extra, which case 1 below saves.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
            }
        });
        ((Button) findViewById(R.id.gallery_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
            }
        });
        ((Button) findViewById(R.id.next_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoActivity.this, TopicSelectionActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results end here, for the crop as well as for the two pickers.
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == 1 && data != null) {
            try {
                FileOutputStream out = new FileOutputStream(captured);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                // path is set only after the file is written and closed; an IOException leaves it
                // null, so no crop starts.
                path = captured.getPath();
            } catch (IOException e) {
                Log.wtf("Failure is:", e.toString());
            }
        } else if (requestCode == 2 && data != null) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // The picked content URI is resolved to a file path through the MediaStore DATA
            // column; if the cursor is null or empty, path stays null and nothing more happens.
            Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            }
            if (cursor != null) {
                cursor.close();
            }
        } else if (requestCode == 100 && kac.getprofileBitmap() != null) {
            photo_img.setImageBitmap(kac.getprofileBitmap());
            NavigationActivity.convetbase64(this, kac.getprofileBitmap());
        }
        // Only the camera and gallery branches set path, so a crop result never starts another
        // crop.
        if (path != null) {
            Intent intent = new Intent(this, ImageCropActivity.class);
            intent.putExtra("BMP", path);
            startActivityForResult(intent, 100);
        }
    }
}
