/*
 * Runs one session check per start intent on the IntentService worker thread. onHandleIntent reads
 * the login and network state from the application object, builds a Retrofit client on main_url
 * and enqueues getappstartDay with the stored user id and token. The shared callback then acts on
 * the reply. The callback reaches the application object only through the kac field, which
 * onHandleIntent sets before enqueuing, so the callback depends on onHandleIntent having run
 * first. isAppIsInBackground is a standalone static helper that reads the calling process's own
 * importance.
 */
package kepl.com.video.utils;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.activities.StartToken;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Started by NavigationActivity's alarm every two minutes while logged in: asks the server whether
 * the session is still valid (getappstartDay). An ended session logs the user out, as LOGOUT does,
 * which NavigationActivity's preference listener shows; a message from the server is shown through
 * the "pushNotification" broadcast.
 */
public class MyIntentService extends IntentService {

    /**
     * Set on each onHandleIntent call and read later by callback; it is null until the first
     * intent is handled.
     */
    KEPLApplicationController kac;

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        kac = (KEPLApplicationController) getApplicationContext();
        // Without a logged-in user there is no id or token to check, and without a network the
        // call could only fail, so the intent ends here with no request.
        if (!kac.getloginstatus() || !kac.isNetworkAvailable()) {
            return;
        }
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level NONE keeps the interceptor in the chain but makes it log nothing.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // A new client and Retrofit instance are built for every handled intent; the 60-second
        // timeouts bound how long one stalled check can wait.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        Call<StartToken> call = apiService.getappstartDay("getappstartDay", kac.getuserid(), kac.getuser_token());
        // enqueue returns at once, so onHandleIntent finishes before the reply arrives and the
        // callback runs later, outside this method.
        call.enqueue(callback);
    }

    private Callback<StartToken> callback = new Callback<StartToken>() {
        @Override
        public void onResponse(Call<StartToken> call, Response<StartToken> response) {
            if (response.isSuccessful()) {
                // Either condition alone ends the session, e.g. a reply whose response is "TRUE"
                // but whose token_code is "0" still logs the user out; equalsIgnoreCase makes
                // "True" and "true" count the same.
                if (!response.body().response.equalsIgnoreCase("true") || "0".equals(response.body().token_code)) {
                    kac.setloginstatus(false);
                    kac.setuserid("");
                    kac.setprofilepic("");
                    kac.setprofile("");
                }
                // The message is broadcast whether or not the session ended, so a logout and its
                // explanation can come from the same reply; a null or empty message sends nothing.
                if (response.body().message != null && response.body().message.length() != 0) {
                    Intent pushNotification = new Intent("pushNotification");
                    pushNotification.putExtra("message", response.body().message);
                    LocalBroadcastManager.getInstance(kac).sendBroadcast(pushNotification);
                }
            }
        }

        @Override
        public void onFailure(Call<StartToken> call, Throwable t) {
            // A failed call changes no state: the user stays logged in until a later check
            // succeeds and says otherwise.
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * True unless this app's process is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        // getMyMemoryState fills the given object for the calling process, so no process list has
        // to be searched; any importance other than foreground, such as visible, counts as
        // background here.
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
