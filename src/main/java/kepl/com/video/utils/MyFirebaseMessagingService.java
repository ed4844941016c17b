package kepl.com.video.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kepl.com.video.main.NavigationActivity;

/**
 * Receives push messages (data keys "title" and "message") and the device token.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A key missing from the data gives null, which is passed on as is.
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");

        // An open NavigationActivity shows it in its dialog.
        Intent pushNotification = new Intent("pushNotification");
        pushNotification.putExtra("message", message);
        // A local broadcast only reaches receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

        // The extra makes NavigationActivity open on the notifications screen when tapped.
        Intent resultIntent = new Intent(getApplicationContext(), NavigationActivity.class);
        resultIntent.putExtra("message", message);
        // The notification is shown as well, whether or not a screen took the broadcast.
        NotificationUtils.showNotificationMessage(getApplicationContext(), title, message, resultIntent);
    }

    @Override
    public void onNewToken(String token) {
        // LoginActivity and OTPActivity send it as the device token.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes at once, before this method returns.
        editor.commit();
    }
}
