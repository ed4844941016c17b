/*
 * Holds process-wide state: a private SharedPreferences file opened in onCreate, with getter and
 * setter pairs for login, profile, tags, video position and caller-keyed values, plus an in-memory
 * profile bitmap. Each preference setter writes through one shared editor and commits at once. It
 * also exposes the application Context statically, offers a connectivity check, and wires touch
 * listeners that hide the soft keyboard when a non-text view is touched.
 */
package kepl.com.video;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.firebase.messaging.FirebaseMessaging;

public class KEPLApplicationController extends Application {

    /**
     * Both are null until onCreate runs, so no accessor may be called before the Application is
     * created; all setters share this one editor.
     */
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;

    /**
     * Kept only in memory, not in preferences, so it is null again after the process restarts.
     */
    Bitmap bitmap = null;

    /**
     * The caller chooses the key, so each chat can keep its own value; commit writes
     * synchronously, and its boolean result is ignored.
     */
    public void set_last_seen_chat(String key, String last_seen_chat) {
        editor.putString(key, last_seen_chat);
        editor.commit();
    }


    /**
     * Returns "0" when nothing is stored under the key.
     */
    public String get_last_seen(String key) {
        return settings.getString(key, "0");
    }


    public String getuserid() {
        return settings.getString("userid", "");
    }

    public void setuserid(String id) {
        editor.putString("userid", id);
        editor.commit();
    }

    public int getvideo_current_pos() {
        return settings.getInt("videopos", 0);
    }

    public void setvideocurrent_pos(int position) {
        editor.putInt("videopos", position);
        editor.commit();
    }

    public String gettags() {
        return settings.getString("tags", "");
    }

    public void settags(String tags) {
        editor.putString("tags", tags);
        editor.commit();
    }


    public String getusername() {
        return settings.getString("username", "");
    }

    public void setusername(String name) {
        editor.putString("username", name);
        editor.commit();
    }

    public String getcountry() {
        return settings.getString("country", "");
    }

    public void setcountry(String country) {
        editor.putString("country", country);
        editor.commit();
    }


    public String getfullname() {
        return settings.getString("fullname", "");
    }

    public void setfullname(String fullname) {
        editor.putString("fullname", fullname);
        editor.commit();
    }


    public String getprofile() {
        return settings.getString("profile", "");
    }

    public void setprofile(String profile) {
        editor.putString("profile", profile);
        editor.commit();
    }


    public String getuser_token() {
        return settings.getString("user_token", "");
    }

    public void setuser_token(String user_token) {
        editor.putString("user_token", user_token);
        editor.commit();
    }


    public String getprofilepic() {
        return settings.getString("profilepic", "");
    }

    public void setprofilepic(String profilepic) {
        editor.putString("profilepic", profilepic);
        editor.commit();
    }

    public boolean getloginstatus() {
        return settings.getBoolean("status", false);
    }

    public void setloginstatus(boolean status) {
        editor.putBoolean("status", status);
        editor.commit();
    }

    public void setprofileBitmap(Bitmap profileBitmap) {
        bitmap = profileBitmap;
    }

    public Bitmap getprofileBitmap() {
        return bitmap;
    }


    /**
     * The caller's key goes straight into the same file as the fixed keys, so a key such as
     * "userid" would overwrite that entry.
     */
    public void setsecretKey(String uniqukey, String secretKey) {
        editor.putString(uniqukey, secretKey);
        editor.commit();
    }


    public String getsecretKey(String uniqukey) {
        return settings.getString(uniqukey, "");
    }


    /**
     * Set in onCreate; getContext returns null before that.
     */
    static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        settings = getSharedPreferences("KEPLPreferences", Context.MODE_PRIVATE);
        editor = settings.edit();
        // Runs on every process start, so the subscription to the "global" topic is requested at
        // each launch.
        FirebaseMessaging.getInstance().subscribeToTopic("global");
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which yields false below.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public static Context getContext() {
        return context;
    }

    public static void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
            // When no view has focus, getCurrentFocus returns null and the resulting exception is
            // caught, so the call then does nothing.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public void setupUI(View view, final Activity activity) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            // Returning false leaves the touch unconsumed, so the view's own click and scroll
            // handling still runs after the keyboard is hidden; any touch listener already on the
            // view is replaced.
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(activity);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);

                // The recursion walks the whole view tree depth-first, so one call on the root
                // layout covers every descendant.
                setupUI(innerView, activity);
            }
        }
    }


}
