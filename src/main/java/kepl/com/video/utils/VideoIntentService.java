/*
 * Handles one download per intent on the worker thread in two passes: the url is first copied
 * unchanged into a cache file named by uniqueKey, then that file is read through an AES cipher
 * into the encrypted folder and deleted. The key from VideoPlayActivity.getSecretEncryptionKey is
 * then saved in Base64 to both stores. The receiver gets 11 only after every step succeeds; an
 * exception in any step deletes the cache file and sends 10.
 */
package kepl.com.video.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;

import kepl.com.video.DatabaseHandler;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.activities.VideoPlayActivity;

/**
 * Downloads a video for offline use and keeps it only AES-encrypted, as the players' own
 * encrypt/decryptText expect: <external>/KEPL/encrypted/<uniqueKey>, the Base64 key under the
 * video's unique key in the preferences and in the offline_video table. Reports 11 (done) or
 * 10 (error) to the "receiver" extra.
 */
public class VideoIntentService extends IntentService {

    public VideoIntentService() {
        super("VideoIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        String uniqueKey = intent.getStringExtra("uniqueKey");
        File download = new File(Environment.getExternalStorageDirectory() + "/KEPL/encrypted");
        // The unencrypted bytes live only in this cache file, which both the success path and the
        // catch block delete.
        File temp = new File(getCacheDir(), uniqueKey);
        try {
            InputStream is = new URL(intent.getStringExtra("url")).openStream();
            FileOutputStream tos = new FileOutputStream(temp);
            // One 8 KB buffer serves both copy loops; read returns how many bytes it filled, so
            // only the first b bytes are written, e.g. a final read of 300 writes 300.
            byte[] d = new byte[8192];
            int b;
            while ((b = is.read(d)) != -1) {
                tos.write(d, 0, b);
            }
            tos.close();
            is.close();

            SecretKey secKey = VideoPlayActivity.getSecretEncryptionKey();
            if (!download.exists()) {
                download.mkdirs();
            }
            FileInputStream fis = new FileInputStream(temp);
            // Plain "AES" leaves mode and padding to the provider's default, which the decrypting
            // side has to match.
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, secKey);
            CipherOutputStream os = new CipherOutputStream(new FileOutputStream(download + "/" + uniqueKey), cipher);
            while ((b = fis.read(d)) != -1) {
                os.write(d, 0, b);
            }
            os.flush();
            // Closing the cipher stream writes the final padded block; without it the encrypted
            // file would be cut short.
            os.close();
            fis.close();
            temp.delete();

            // Base64.DEFAULT inserts line breaks, and they are part of the string stored in both
            // places.
            String key = Base64.encodeToString(secKey.getEncoded(), Base64.DEFAULT);
            ((KEPLApplicationController) getApplicationContext()).setsecretKey(uniqueKey, key);
            new DatabaseHandler(this).insertOfflineData(uniqueKey, key);
            receiver.send(11, new Bundle());
        } catch (Exception e) {
            Log.wtf("Download failed", e.toString());
            temp.delete();
            receiver.send(10, new Bundle());
        }
    }
}
