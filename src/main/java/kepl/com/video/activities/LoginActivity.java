/*
 * Collects a mobile number and password, checks connectivity and that both fields are filled, then
 * sends them to a login endpoint through Retrofit with the device IMEI, a platform tag and a saved
 * push registration id. The asynchronous callback hides the progress bar and reads the reply. When
 * the body's response is "true", it copies the user fields into the application controller and
 * opens the navigation screen as a fresh task. Otherwise it shows the server's message and, if the
 * server flags a device change, offers the switch-device screen.
 */
package kepl.com.video.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.models.LoginData;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class LoginActivity extends AppCompatActivity {

    EditText mobile_txt;
    EditText password;
    Button login_btn;
    TextView forgot_txt;
    KEPLApplicationController kac;
    ProgressBar progressBar;
    RelativeLayout main_layout;
    /**
     * Set to this instance in onCreate; being public and static, it can be reached without a
     * reference being passed in.
     */
    public static Activity fa;
    ImageView show_pass;
    TextView fineback_txt;
    /**
     * Records whether the eye icon has switched the password field to plain text; it starts false
     * to match the masked input.
     */
    boolean pass_visible=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        kac= (KEPLApplicationController) getApplicationContext();
        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        main_layout= (RelativeLayout) findViewById(R.id.main_layout);
        mobile_txt= (EditText)findViewById(R.id.mobilenumber_txt);
        password=(EditText)findViewById(R.id.pass_txt);
        login_btn= (Button)findViewById(R.id.login_btn);
        forgot_txt=(TextView)findViewById(R.id.forgot_pass);
        show_pass= (ImageView)findViewById(R.id.show_pass);
        fineback_txt= (TextView)findViewById(R.id.fine_txt);

        // A password input type can give the field a different font, so the mobile field's
        // typeface is copied to keep both fields alike.
        password.setTypeface(mobile_txt.getTypeface());

        fa=this;
        kac.setupUI(main_layout, LoginActivity.this);

        show_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag and the input type: plain TYPE_CLASS_TEXT shows the
                // characters, and adding the password variation masks them again.
                if(pass_visible==false)
                {
                    pass_visible=true;
                    password.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                else
                {
                    pass_visible=false;
                    password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Validation runs only when the network is available. An empty mobile number is
                // reported before an empty password, so with both fields empty the user sees only
                // the mobile-number prompt.
                if (kac.isNetworkAvailable())
                {
                    if (mobile_txt.getText().length()==0)
                    {
                        DialogFactory.getDialog(LoginActivity.this,"Enter mobile number with country code", "Ok",
                                LoginActivity.this.cancelDialogListener).show();
                    }
                    else if (password.getText().length()==0)
                    {
                        DialogFactory.getDialog(LoginActivity.this,"Please enter Password", "Ok",
                                LoginActivity.this.cancelDialogListener).show();
                    }
                    else {
                        // sendlogin returns as soon as the call is queued, so the spinner stays
                        // visible until one of the callback methods hides it.
                        progressBar.setVisibility(View.VISIBLE);
                        sendlogin();
                    }
                }
                else
                {
                    DialogFactory.getDialog(LoginActivity.this,getResources().getString(R.string.internet_msg), "Ok",
                            LoginActivity.this.cancelDialogListener).show();
                }
            }
        });


        forgot_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i=new Intent(LoginActivity.this,ForgotActivity.class);
                startActivity(i);
                // The slide animation replaces the default transition and has to be set right
                // after startActivity to apply to it.
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });

        fineback_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LoginActivity.this.finish();
            }
        });

    }

    /**
     * A new client and Retrofit instance are built on every tap, so attempts share no connection
     * pool. The queued call reports back through the callback field on the main thread.
     */
    private void sendlogin()
    {


        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // request bodies carry the password, so they are not logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient okHttpClient=new OkHttpClient();
        // newBuilder starts from the base client's defaults. The connect and read phases may each
        // wait up to 60 seconds before onFailure runs.
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder()
                .addInterceptor(interceptor).readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60,TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();


        // prepare call in Retrofit 2.0
        KEPLAPIS apiService =retrofit.create(KEPLAPIS.class);

        // Arguments in order: the action name, the typed mobile number and password, the device
        // IMEI, the platform tag, and the saved push id, which is null when none has been stored.
        Call<LoginData> call = apiService.login("login",mobile_txt.getText().toString(),password.getText().toString(),getIMEI(this),"android",displayFirebaseRegId());
        call.enqueue(callback);
    }


    /**
     * Every queued login call uses this one callback. It updates views and the controller, which
     * works because Retrofit on Android delivers results on the main thread.
     */
    private retrofit2.Callback<LoginData> callback = new retrofit2.Callback<LoginData>() {
        public void onResponse(Call<LoginData> call, final Response<LoginData> response) {

            // The spinner is hidden for every HTTP reply; onFailure hides it for transport errors.
            progressBar.setVisibility(View.GONE);
            // isSuccessful means an HTTP 2xx status; any other status shows the generic server
            // error dialog. Within a 2xx reply, the body's response string decides success,
            // compared case-insensitively, so "TRUE" also counts.
            if (response.isSuccessful())
            {
                if (response.body().response.equalsIgnoreCase("true"))
                {
                    // The controller keeps these profile values for the rest of the app, and the
                    // login status flag is set only after all of them.
                    kac.setfullname(response.body().data.fullname);
                    kac.setuserid(response.body().data.id);
                    kac.setusername(response.body().data.username);
                    kac.setprofile(response.body().data.login_profile);
                    kac.setuser_token(response.body().data.user_token);
                    kac.setcountry(response.body().data.country);
                    kac.setprofilepic(response.body().data.profile_image_path);
                    kac.setloginstatus(true);

                    Intent i=new Intent(LoginActivity.this,NavigationActivity.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the
                    // navigation screen cannot return here; finish also removes this screen.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    LoginActivity.this.finish();

                }
                else
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LoginActivity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder.setMessage(response.body().message)
                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                            // The device_change flag is checked only when Ok is pressed. A value
                            // of "1" passes the typed number, plus the user id and old IMEI from
                            // the reply, to the switch screen; Cancel only closes the dialog.
                            if (response.body().device_change.equalsIgnoreCase("1")) {
                                Intent switchIntent = new Intent(LoginActivity.this, SwitchDeviceActivity.class);
                                switchIntent.putExtra("old_mobile_no",mobile_txt.getText().toString());
                                switchIntent.putExtra("userid",response.body().data.userid);
                                switchIntent.putExtra("old_imei",response.body().data.old_imei);
                                LoginActivity.this.startActivity(switchIntent);
                            }
                        }
                    }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.cancel();
                        }
                    });
                    android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            }
            else
            {
                DialogFactory.getDialog(LoginActivity.this,getResources().getString(R.string.server_error_msg), "Ok",
                        LoginActivity.this.cancelDialogListener).show();
            }
        }
        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {

            // Transport errors such as timeouts only hide the spinner and log the throwable. No
            // dialog appears, so the form is simply shown again unchanged.
            LoginActivity.this.progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:",t.toString());

        }
    };

    /**
     * Dismiss handler passed with the "Ok" label to each DialogFactory dialog on this screen.
     */
    public DialogInterface.OnClickListener cancelDialogListener=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

        }
    };

    /**
     * Shows the password only while a finger is held down inside the view; lifting it, or dragging
     * past the view's bounds, masks it again. Changing the input type resets the cursor, so its
     * position is read first and restored afterwards. Returning true consumes every touch event.
     */
    private View.OnTouchListener mPasswordVisibleTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isOutSideView = event.getX() < 0
                    || event.getX() > v.getWidth()
                    || event.getY() < 0
                    || event.getY() > v.getHeight();
            int cursorPosition = password.getSelectionStart();
            if (isOutSideView || MotionEvent.ACTION_UP == event.getAction()) {
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }
            password.setSelection(cursorPosition);
            return true;
        }
    };


    /**
     * Reads the push registration id from the private "ah_firebase" preferences under "regId",
     * returning null when nothing is stored; the value is also written to the error log.
     */
    public String displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e("NavigationActivity", "Firebase reg id: " + regId);
        return regId;
    }

    /**
     * Takes an activity to reach the telephony service. getDeviceId needs the phone-state
     * permission at call time and can return null on devices without a telephony id.
     */
    public static String getIMEI(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

}
