/*
 * Runs the app's main screen: a toolbar, a side drawer listing thirteen menu entries, and a
 * content frame where fragments are swapped. onCreate builds the drawer, loads HomeFragment and,
 * for a logged-in user with network, schedules a repeating alarm for MyIntentService, fetches app
 * tour data and opens notifications when launched with extras. It then starts a 30-second handler
 * loop that polls the notification count. Drawer taps arrive in OnitemclickListener, and a
 * preference listener locks or unlocks the drawer when login status changes. Profile pictures pass
 * through ImageCropActivity back to ProfileFragment, and convetbase64 uploads a bitmap. The static
 * fields kac, mAdapter and NOTIFICATIONCOUNT are shared with the static network code.
 */
package kepl.com.video.main;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.activities.AppTourVideoPlayActivity;
import kepl.com.video.activities.LoginActivity;
import kepl.com.video.activities.SignupActivity;
import kepl.com.video.activities.WebviewActivity;
import kepl.com.video.adapters.MyAdapter;
import kepl.com.video.fragments.DashBoardFragment;
import kepl.com.video.fragments.FaqFragment;
import kepl.com.video.fragments.HomeFragment;
import kepl.com.video.fragments.LeaderboardFragment;
import kepl.com.video.fragments.LibraryFragment;
import kepl.com.video.fragments.MainConferenceFragment;
import kepl.com.video.fragments.MyFriendsFragment;
import kepl.com.video.fragments.NotificationsFragment;
import kepl.com.video.fragments.OfflineFragment;
import kepl.com.video.fragments.ProfileFragment;
import kepl.com.video.fragments.SettingsFragment;
import kepl.com.video.models.App_Tour;
import kepl.com.video.models.App_Tour_Data;
import kepl.com.video.models.NotificationCountData;
import kepl.com.video.models.ProfilepicData;
import kepl.com.video.utils.DialogFactory;
import kepl.com.video.utils.ImageCropActivity;
import kepl.com.video.utils.MyIntentService;
import kepl.com.video.utils.NotificationUtils;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NavigationActivity extends AppCompatActivity implements MyAdapter.OnitemclickListener
{
    RecyclerView mRecyclerView;

    RecyclerView.LayoutManager mLayoutManager;

    /**
     * Static so the static notification count callback can call notifyDataSetChanged on it; it is
     * reassigned on every onCreate, so it refers to the adapter of the most recently created
     * instance.
     */
    public static MyAdapter mAdapter;

    Toolbar toolbar;

    ActionBarDrawerToggle mDrawerToggle;

    DrawerLayout Drawer;

    TextView mTitle;

    /**
     * Static so get_notification_count and the static callbacks can read the user id and token
     * from it. It is set in onCreate and again in sendProfilePic, so get_notification_count needs
     * one of those to have run first.
     */
    static KEPLApplicationController kac;
    private Pushreciever mRegistrationBroadcastReceiver;

    /**
     * Holds the last count returned by the server as a string. notif_count_callback overwrites it
     * on success and resets it to "0" on a failed request.
     */
    public static String NOTIFICATIONCOUNT = "0";

    LinearLayout layout;
    ImageView imageView;
    convertbitmaptobase64 mCallback;
    App_Tour_Data tour_data;

    public interface convertbitmaptobase64{
        void Profilebitmap(Bitmap bitmap);
    }

    /**
     * Used with mPendingRunnable: onDrawerClosed posts the pending runnable once and then clears
     * it, so work can be deferred until the drawer has finished closing.
     */
    Handler mHandler;
    Runnable mPendingRunnable;
    ArrayList<String> navigation_menu;

    /**
     * Drives the notification count polling loop started in token_expired. onDestroy clears all of
     * its callbacks.
     */
    final Handler handler = new Handler();

    /**
     * Kept in the same order as the labels added to navigation_menu in onCreate, thirteen each.
     * Both arrays go to MyAdapter together, so a new menu entry needs an icon at the same index.
     */
    int[] sidemenu_icons = {R.mipmap.ic_home,R.mipmap.ic_myprofile,R.mipmap.ic_dashboard,R.mipmap.content_library,
            R.drawable.ic_friends,R.mipmap.ic_globalevents,R.drawable.ic_notifications,R.mipmap.ic_leaderboard,R.drawable.ic_offline,R.drawable.faq_icon,R.drawable.app_video,R.mipmap.icsettings,
            R.mipmap.ic_logout};
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        Drawer = (DrawerLayout) findViewById(R.id.DrawerLayout);

        mRecyclerView = (RecyclerView) findViewById(R.id.RecyclerView);

        layout = (LinearLayout)findViewById(R.id.maintop_layout);

        kac = (KEPLApplicationController)getApplicationContext();

        // The listener reacts to changes in kac.settings by updating the drawer and toolbar for
        // the current login status. onDestroy unregisters it.
        kac.settings.registerOnSharedPreferenceChangeListener(spChanged);


        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // mTitle must be found before setTitle is called, because the overridden setTitle writes
        // into it. "HOME" is shown as the user's full name or as "WELCOME".
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setTitle("HOME");
        setSupportActionBar(toolbar);

        mRegistrationBroadcastReceiver = new Pushreciever();


        // Receives only local broadcasts with the action "pushNotification" and shows their
        // message in a dialog. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        NotificationUtils.clearNotifications(getApplicationContext());


        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Log.wtf("clicked","working");
            }
        });


        // The menu icon is built in code and sized at 48 by 48 pixels, since
        // LinearLayout.LayoutParams takes pixels. It is added to the toolbar only while the user
        // is logged out, and tapping it opens the login and signup dialog.
        imageView  =   new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(48, 48);
        params.setMargins(10,0,0,0);
        params.gravity = Gravity.CENTER_VERTICAL;
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.mipmap.ic_menu_white_24dp);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowAlert();
            }
        });

        // The position of each label is its case number in OnitemclickListener, which indexes this
        // list with pos - 1. Reordering the list changes which fragment each row opens.
        navigation_menu = new ArrayList<>();
        navigation_menu.add("HOME");
        navigation_menu.add("MY PROFILE");
        navigation_menu.add("DASHBOARD");
        navigation_menu.add("CONTENT LIBRARY");
        navigation_menu.add("MY FRIENDS");
        navigation_menu.add("CONFERENCES");
        navigation_menu.add("NOTIFICATIONS");
        navigation_menu.add("LEADERBOARD");
        navigation_menu.add("OFFLINE VIDEOS");
        navigation_menu.add("FAQ");
        navigation_menu.add("APP DEMO VIDEO");
        navigation_menu.add("SETTINGS");
        navigation_menu.add("LOGOUT");

        mAdapter = new MyAdapter(navigation_menu,sidemenu_icons,NavigationActivity.this);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mHandler = new Handler();


        // This first HomeFragment is added without the "home" tag, so findFragmentByTag("home") in
        // spChanged finds only a home screen opened from the drawer menu.
        Fragment fragment = new HomeFragment();

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContent, fragment)
                .commitAllowingStateLoss();


        // The alarm, the tour request and the notification routing run only for a logged-in user.
        // The alarm and the tour request also need network at launch time.
        if(kac.getloginstatus()){

            if(kac.isNetworkAvailable()){
                app_start_function();
                get_app_tour();

            }

            Bundle extras = getIntent().getExtras();

            // Any extras at all route to NotificationsFragment, which replaces the HomeFragment
            // committed just above.
            if (extras != null) {
                setTitle("NOTIFICATIONS");
                Fragment notificationfragment = new NotificationsFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, notificationfragment)
                        .commitAllowingStateLoss();
            }

        }

        // Polling starts whatever the login status is. Each tick checks only that network is
        // available.
        token_expired();


        Drawer= (DrawerLayout) findViewById(R.id.DrawerLayout);

        // A logged-out user cannot swipe the drawer open. spChanged unlocks it after login.
        if(!kac.getloginstatus()){
            Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // Binds the drawer to the toolbar's navigation button, so that tapping the button opens or
        // closes the drawer.
        mDrawerToggle = new ActionBarDrawerToggle(this,Drawer,toolbar, R.string.navigation_drawer_open,R.string.navigation_drawer_close){

            @Override
            public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);

            }

            @Override
            public void onDrawerClosed(View drawerView){

                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();

                // The runnable is cleared after it is posted so it runs at most once per close.
                if (mPendingRunnable != null) {
                    mHandler.post(mPendingRunnable);
                    mPendingRunnable = null;
                }
            }
        };


        Drawer.setDrawerListener(mDrawerToggle);

        // Logged in: syncState shows the drawer indicator. Logged out: the indicator is hidden and
        // the custom menu icon is shown in its place.
        if(kac.getloginstatus()) {
            mDrawerToggle.syncState();
        }else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toolbar.addView(imageView);
        }

        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(NavigationActivity.this,"Not working",Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * pos is offset by one from the list index: pos 1 maps to case 0 (HOME), and pos 7 maps to
     * case 6 (NOTIFICATIONS). Any position outside 1 to 13 falls to default. The drawer is closed
     * first in every case. Only HOME and MY PROFILE are added with tags, because spChanged looks
     * up "home" and onActivityResult looks up "profilefragment".
     */
    @Override
    public void OnitemclickListener(int pos)
    {

        Drawer.closeDrawer(mRecyclerView);

        switch (pos - 1) {
            case 0:

                setTitle(navigation_menu.get(pos - 1));
                Fragment fragment = new HomeFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, fragment,"home")
                        .commitAllowingStateLoss();

                break;

            case 1:

                setTitle(navigation_menu.get(pos - 1));
                Fragment profilefragment = new ProfileFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, profilefragment,"profilefragment")
                        .commitAllowingStateLoss();

                break;

            case 2:

                setTitle(navigation_menu.get(pos - 1));
                Fragment dashboardfragment = new DashBoardFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, dashboardfragment)
                        .commitAllowingStateLoss();
                break;

            case 3:

                setTitle(navigation_menu.get(pos - 1));
                Fragment libraryfragment = new LibraryFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, libraryfragment)
                        .commitAllowingStateLoss();
                break;

            case 4:

                setTitle(navigation_menu.get(pos - 1));
                Fragment myfriendsfragment = new MyFriendsFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, myfriendsfragment)
                        .commitAllowingStateLoss();
                break;

            case 5:

                setTitle(navigation_menu.get(pos - 1));
                Fragment conferencefragment = new MainConferenceFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, conferencefragment)
                        .commitAllowingStateLoss();
                break;

            case 6:
                setTitle(navigation_menu.get(pos - 1));
                Fragment notificationfragment = new NotificationsFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, notificationfragment)
                        .commitAllowingStateLoss();
                break;

            case 7:
                setTitle(navigation_menu.get(pos - 1));
                Fragment leaderfragment = new LeaderboardFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, leaderfragment)
                        .commitAllowingStateLoss();
                break;

            case 8:
                setTitle(navigation_menu.get(pos - 1));
                Fragment offlinefragment = new OfflineFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, offlinefragment)
                        .commitAllowingStateLoss();
                break;

            case 9:
                setTitle(navigation_menu.get(pos - 1));
                Fragment faqfragment = new FaqFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, faqfragment)
                        .commitAllowingStateLoss();
                break;

            // APP DEMO VIDEO acts only after get_app_tour has stored tour_data. It then resets the
            // screen to Home and launches the player with the tour data as an extra. Before that,
            // the tap does nothing.
            case 10:
                if(tour_data!= null){
                    setTitle("HOME");
                    Fragment tfragment = new HomeFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.flContent, tfragment,"home")
                            .commitAllowingStateLoss();


                    Intent intent = new Intent(this, AppTourVideoPlayActivity.class);
                    intent.putExtra("tour_data", tour_data);
                    startActivity(intent);
                }

                break;

            case 11:
                setTitle(navigation_menu.get(pos - 1));
                Fragment settingfragment = new SettingsFragment();
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, settingfragment)
                        .commitAllowingStateLoss();
                break;

            // Logout happens only with network. It clears the stored login status, user id,
            // profile picture and profile. The title "LOGOUT" is shown as "WELCOME". The repeating
            // alarm is cancelled when one was scheduled.
            case 12:
                if(kac.isNetworkAvailable()){
                    setTitle(navigation_menu.get(pos - 1));
                    kac.setloginstatus(false);
                    kac.setuserid("");
                    kac.setprofilepic("");
                    kac.setprofile("");
                    // The icon is removed before it is added, because adding a view that already
                    // has a parent throws IllegalStateException.
                    toolbar.removeView(imageView);
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    toolbar.addView(imageView);
                    if(am!= null) {
                        am.cancel(servicePendingIntent);
                    }
                }

                break;

            default:
                System.out.println("Invalid grade");
        }
    }

    /**
     * Routes every title into the custom mTitle view and blanks the toolbar's own title so that
     * only one is visible. "LOGOUT" becomes "WELCOME". "HOME" becomes the user's full name when
     * logged in, otherwise "WELCOME". Empty titles leave the current text unchanged.
     */
    @Override
    public void setTitle(CharSequence title)
    {
        Log.d("Title is:",title.toString());
        if(title!= null && !title.equals("")) {

            if (title.toString().equalsIgnoreCase("LOGOUT")) {
                title = "WELCOME";
            } else if (title.toString().equalsIgnoreCase("HOME")){
                if(kac.getloginstatus()){
                    title = kac.getfullname();
                }else
                 title = "WELCOME";
            }
            assert toolbar != null;
            toolbar.setTitle("");
            toolbar.setTitleTextColor(Color.WHITE);
            mTitle.setText(title);
        }
    }

    /**
     * Shows the broadcast's "message" extra in a dialog whose Ok button dismisses it through
     * cancelDialogListener.
     */
    private class Pushreciever extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pushNotification")) {
                String message = intent.getStringExtra("message");
                DialogFactory.getDialog(NavigationActivity.this,message,"Ok",cancelDialogListener).show();
            }
        }
    }

    /**
     * Runs on any key change in kac.settings, not only on a login change, and branches on the
     * current login status. Logged out: it locks the drawer, shows the menu icon and pushes
     * HomeFragment onto the back stack, logging any failure. Logged in: it refreshes the drawer
     * list, unlocks the drawer and refreshes the tagged home fragment if one exists.
     */
    SharedPreferences.OnSharedPreferenceChangeListener spChanged = new SharedPreferences.OnSharedPreferenceChangeListener() {


        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {


            if(!kac.getloginstatus()){
                Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                // The remove comes before the add so that repeated preference changes never add
                // the icon twice.
                toolbar.removeView(imageView);

                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                toolbar.addView(imageView);
                setTitle("HOME");

                try{
                    Fragment fragment = new HomeFragment();
                    getSupportFragmentManager()
                            .beginTransaction()
                            .addToBackStack( null )
                            .replace(R.id.flContent, fragment)
                            .commitAllowingStateLoss();
                }catch (Exception e){
                    Log.wtf("Error",e.toString());
                }

            }else{
                mAdapter.notifyDataSetChanged();
                Drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                HomeFragment tabFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
                if(tabFragment!= null){
                    Log.wtf("Drawer unlocked","Releasing lock");
                    tabFragment.adapternotify();
                }
            }
        }
    };

    /**
     * Three request codes share this method. 1 is a camera capture read from
     * ProfileFragment.mCapturedImageURI, and 2 is a gallery pick. Both send the image file path to
     * ImageCropActivity under "BMP" with request code 100. Code 100 is the crop result, whose
     * bitmap is read from kac.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1)
        {
            // The DATA column of the media store gives the image's file path on disk, which is
            // what the crop screen expects.
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = managedQuery(ProfileFragment.mCapturedImageURI, projection,
                    null, null, null);
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String capturedImageFilePath = cursor.getString(column_index_data);
            Intent intent =   new Intent(this,ImageCropActivity.class);
            intent.putExtra("BMP",capturedImageFilePath);
            startActivityForResult(intent,100);

        }

        if (requestCode == 2 && resultCode == RESULT_OK && null != data) {
            String filePath=null;
            try {
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };

                Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
                // If the cursor has no row, filePath stays null and is still passed on to the crop
                // screen.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    filePath = cursor.getString(columnIndex);

                }
                cursor.close();
                Log.wtf("File url is:",filePath);
                Intent intent =   new Intent(this,ImageCropActivity.class);
                intent.putExtra("BMP",filePath);
                startActivityForResult(intent,100);
                }
            catch (Exception e){
                Log.wtf("Failure is:", e.toString());
                Toast.makeText(this, R.string.server_error_msg, Toast.LENGTH_SHORT).show();
            }
        }

        if(requestCode == 100 && kac.getprofileBitmap()!= null){
            getSupportFragmentManager().beginTransaction();

            // The bitmap reaches the profile screen only if ProfileFragment was opened from the
            // drawer, because only then does it carry the "profilefragment" tag.
            ProfileFragment fragobj=(ProfileFragment)getSupportFragmentManager().findFragmentByTag("profilefragment");
            if(fragobj!= null) {
                Log.d("Bitmap","Inside fragment");
                ProfileFragment.PROFILE_PIC="yes";
                fragobj.setReceivedBitmap(kac.getprofileBitmap());
            }
        }

    }

    /**
     * Compresses the bitmap as JPEG at quality 15 out of 100 to keep the upload small. It then
     * Base64-encodes the bytes with DEFAULT flags, which wrap lines every 76 characters, and
     * uploads the result.
     */
    public static void convetbase64(Activity activity, Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 15, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        String pic_image = Base64.encodeToString(byteArray, Base64.DEFAULT);
        sendProfilePic(activity, pic_image);

    }


    /**
     * The activity is finished even after super pops a fragment, so Back always leaves the screen,
     * including when spChanged has pushed HomeFragment onto the back stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Builds a client with 60-second read and connect timeouts and full body logging, and points
     * Retrofit at the main_url string resource. It then sends four multipart form fields: request
     * type, token, user id and the Base64 picture. The call is enqueued, so the method returns
     * before the server answers.
     */
    private static void sendProfilePic(Activity activity, String pic_image) {
        kac = (KEPLApplicationController) activity.getApplicationContext();

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient();

        OkHttpClient clientWith60sTimeout  = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60,TimeUnit.SECONDS)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(activity.getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        MultipartBody.Part profile_pic = MultipartBody.Part.createFormData("profilePic",pic_image);

        MultipartBody.Part user_id = MultipartBody.Part.createFormData("userid",kac.getuserid());

        MultipartBody.Part user_token = MultipartBody.Part.createFormData("token",kac.getuser_token());

        MultipartBody.Part request = MultipartBody.Part.createFormData("request","upload_userprofile_image");

        Call<ProfilepicData> call = apiService.profilepic(request,user_token, user_id,profile_pic);
        call.enqueue(photocallback(activity));

    }

    /**
     * The dialog and the stored picture update happen only on an HTTP success whose body response
     * is "true". Any other answer is silent, and a network failure is only logged.
     */
    private static retrofit2.Callback<ProfilepicData> photocallback(final Activity activity) { return new retrofit2.Callback<ProfilepicData>() {
        @Override
        public void onResponse(Call<ProfilepicData> call, Response<ProfilepicData> response) {
            if(response.isSuccessful()){

                Log.d("hellooooo",response.body().toString());
                if(response.body().response.equalsIgnoreCase("true")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle("KEPL");
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                    // The drawer header shows the stored picture.
                    kac.setprofilepic(response.body().data.profileImage);
                }
            }

        }
        @Override
        public void onFailure(Call<ProfilepicData> call, Throwable t) {
            Log.wtf("Failure is:",t.toString());
        }
    }; }



    /**
     * Tears down what onCreate and app_start_function set up: the preference listener, the
     * repeating alarm and the push receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        kac.settings.unregisterOnSharedPreferenceChangeListener(spChanged);
        if(am!= null) {
            am.cancel(servicePendingIntent);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        // Ends the notification count polling that token_expired started.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Registers this activity with the HockeyApp UpdateManager. unregisterManagers undoes the
     * registration.
     */
    private void checkForUpdates() {
        UpdateManager.register(this);
    }

    /**
     * Registers this activity with the HockeyApp CrashManager.
     */
    private void checkForCrashes() {
        CrashManager.register(this);
    }

    private void unregisterManagers() {
        UpdateManager.unregister();
    }


    /**
     * The drawer toggle handles the home button first, opening or closing the drawer. Other items
     * fall through to the default handling.
     */
    @Override 	public boolean onOptionsItemSelected(MenuItem item) 	{
        boolean retval = false;
        if (mDrawerToggle.onOptionsItemSelected(item)) {


            Log.wtf("Final things","it works or not");
            retval = true; 		}
        else{

            retval = super.onOptionsItemSelected(item);

        }
         		return retval; 	}

    /**
     * The dialog cannot be cancelled by Back or by tapping outside, so only the close icon, login
     * or signup dismisses it. The background is made transparent so the inflated layout supplies
     * the visible frame.
     */
    private void ShowAlert() {
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.signuplogin_dialog, null);
        dialogBuilder.setView(dialogView);
        final android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.setCancelable(false);
        alertDialog.show();

        // The login button opens LoginActivity.
        Button login_btn = (Button)dialogView.findViewById(R.id.login_btn);
        Button signup = (Button)dialogView.findViewById(R.id.signup_btn);
        ImageView close =(ImageView)dialogView.findViewById(R.id.closeicon);
        TextView benefits_txt =(TextView)dialogView.findViewById(R.id.benefits_txt);

        // Opens the benefits page in WebviewActivity. The "type" extra selects the content, and
        // the dialog stays open behind it.
        benefits_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(NavigationActivity.this,WebviewActivity.class);
                intent.putExtra("type","get_benefits");
                intent.putExtra("header","BENEFITS OF SIGNING UP");
                startActivity(intent);

            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                Intent intent = new Intent(NavigationActivity.this,LoginActivity.class);
                startActivity(intent);


            }
        });

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                Intent intent = new Intent(NavigationActivity.this,SignupActivity.class);
                startActivity(intent);

            }
        });

    }

    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        /**
         * Dismisses the dialog whose button was clicked.
         */
        public void onClick(DialogInterface dialog, int which) {

            dialog.dismiss();

        }
    };

    /**
     * Static so the polling runnable can call it. It reads the user id and token from the static
     * kac and asks the server for the "friend_request_notification_count" count. The result
     * arrives asynchronously in notif_count_callback.
     */
    public static void get_notification_count() {


        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient();

        OkHttpClient clientWith60sTimeout  = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60,TimeUnit.SECONDS)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        Call<NotificationCountData> call = apiService.get_notification_count("friend_request_notification_count",kac.getuserid(),kac.getuser_token());
        call.enqueue(notif_count_callback);


    }

    /**
     * On an HTTP success whose response is "true", it stores the server's count string and redraws
     * the drawer. A non-"true" answer keeps the old value, and a network failure resets it to "0".
     */
    private static retrofit2.Callback<NotificationCountData> notif_count_callback = new retrofit2.Callback<NotificationCountData>() {
        @Override
        public void onResponse(Call<NotificationCountData> call, Response<NotificationCountData> response) {
            if(response.isSuccessful()){
                Log.d("notification count",response.body().toString());
                if(response.body().response.equalsIgnoreCase("true")){

                    NOTIFICATIONCOUNT = response.body().data.notification_count;
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFailure(Call<NotificationCountData> call, Throwable t) {

            NOTIFICATIONCOUNT = "0";
            mAdapter.notifyDataSetChanged();
            Log.wtf("Failure is:",t.toString());
        }
    };

    /**
     * Both stay null unless app_start_function has run, which is why logout and onDestroy check am
     * before cancelling.
     */
    AlarmManager am;
    PendingIntent servicePendingIntent;

    private void app_start_function() {
        Context ctx = getApplicationContext();

        Calendar cal = Calendar.getInstance();
        am = ( AlarmManager ) ctx.getSystemService( Context.ALARM_SERVICE );
        long interval = 120000L;
        // Starts MyIntentService now and then every two minutes
        Intent serviceIntent = new Intent(ctx, MyIntentService.class);
        // FLAG_CANCEL_CURRENT cancels any earlier matching PendingIntent for this service, so an
        // alarm left by an earlier instance stops firing with it.
        servicePendingIntent = PendingIntent.getService(ctx, 0, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP with the current time makes the first run immediate and wakes the device for
        // each run. The fields keep the intent so that it can be cancelled later.
        am.setRepeating( AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), interval, servicePendingIntent );

    }

    /**
     * The first tick comes 30 seconds after the call. A tick re-posts itself only when network is
     * available, so a single tick without network ends the loop until token_expired is called
     * again.
     */
    public void token_expired(){

        handler.postDelayed(new Runnable(){
            public void run() {
                if(kac.isNetworkAvailable()) {
                    get_notification_count();
                    handler.postDelayed(this, 30000);
                }
            }
        }, 30000);

    }

    /**
     * Requests the "get_app_tour" data with the user token. It is an instance method because its
     * callback writes tour_data on this activity, which menu case 10 reads.
     */
    public void get_app_tour() {


        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient okHttpClient = new OkHttpClient();

        OkHttpClient clientWith60sTimeout  = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60,TimeUnit.SECONDS)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        Call<App_Tour> call = apiService.take_me_tour("get_app_tour",kac.getuser_token());
        call.enqueue(app_tour_callback);


    }

    /**
     * Stores tour_data only when the body response is "true". Until then, the APP DEMO VIDEO entry
     * does nothing.
     */
    private retrofit2.Callback<App_Tour> app_tour_callback = new retrofit2.Callback<App_Tour>() {
        @Override
        public void onResponse(Call<App_Tour> call, Response<App_Tour> response) {
            if(response.isSuccessful()){

                Log.d("notification count",response.body().toString());
                if(response.body().response.equalsIgnoreCase("true")){
                    tour_data = response.body().data;

                }
            }
        }

        @Override
        public void onFailure(Call<App_Tour> call, Throwable t) {
            Log.wtf("Failure is:",t.toString());
        }
    };

    /**
     * The new intent is passed only to super, so the notification routing in onCreate does not run
     * for intents delivered here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


}
