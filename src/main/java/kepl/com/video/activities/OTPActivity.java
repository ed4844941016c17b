/*
 * Drives a screen where the user enters a four-character OTP and the app verifies it with the
 * server. The launching intent's extras supply the user's details and pick the mode: a "FORGOT"
 * extra sends the OTP to verify_otp_mobile, a "SWITCHMOBILE" extra sends it to
 * verify_otp_changedmobile, and no such key sends it with the sign-up fields to create_user. Each
 * request builds its own OkHttp client and Retrofit service on the main_url resource and enqueues
 * one of three callbacks, which hide the progress bar and show a dialog. A three-minute countdown
 * runs from onCreate, and the resend link restarts it while requesting a fresh OTP.
 */
package kepl.com.video.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class OTPActivity extends AppCompatActivity {
    ProgressBar progressBar;
    /**
     * Static reference that onCreate sets to this instance. It keeps pointing at it until another
     * OTPActivity is created, since nothing here clears it.
     */
    public static Activity fa;
    KEPLApplicationController kac;
    Button send_btn;
    EditText otp_txt;
    TextView mobile_no,resend_txt,fineback_txt,timeleft;

    /**
     * Copied from the intent extras in onCreate. They stay null when the activity starts without
     * extras, and the send handler then does nothing because it also requires extras.
     */
    String firstname,lastname,mobile,country_id,personalemail,companyemail,password, imei;
    /**
     * 3 * 60 = 180 seconds, the same span as the 180000 ms passed to both countdown timers.
     */
    int total_time = 3 * 60;


    /**
     * Holds the countdown that currently updates timeleft; the resend handler swaps in a new one
     * and onDestroy cancels whichever is held.
     */
    CountDownTimer cdt ;

    /**
     * Set on every tick; the resend handler reads it to decide whether the held timer must be
     * cancelled before a new one is started.
     */
    boolean isRunning = false;

    /**
     * Binds the views, copies the extras into fields, starts the countdown, then wires the send,
     * resend and back links. The click handlers read the intent again on each tap rather than
     * keeping the mode in a field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        fa= this ;
        send_btn = (Button) findViewById(R.id.send_btn);
        otp_txt = (EditText) findViewById(R.id.enterotp_txt);
        mobile_no = (TextView) findViewById(R.id.mobileno_txt);
        resend_txt = (TextView) findViewById(R.id.resend_txt);
        fineback_txt = (TextView) findViewById(R.id.fine_txt);
        timeleft = (TextView) findViewById(R.id.timeleft_txt);
        kac =(KEPLApplicationController)getApplicationContext();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        // Passes the root layout and this activity to the application controller's setupUI before
        // any listener is attached.
        kac.setupUI(main_layout,OTPActivity.this);
        // Without extras the mobile number label keeps its layout text and every field stays null.
        if(getIntent().getExtras()!=null){
            firstname=getIntent().getExtras().getString("firstname");
            lastname=getIntent().getExtras().getString("lastname");
            mobile=getIntent().getExtras().getString("mobile");
            personalemail=getIntent().getExtras().getString("personalemail");
            companyemail=getIntent().getExtras().getString("companyemail");
            password=getIntent().getExtras().getString("password");
            imei=getIntent().getExtras().getString("imei");
            country_id=getIntent().getExtras().getString("countryid");

            mobile_no.setText(mobile );

        }



        // Ticks once a second for 180000 ms. Integer division drops the fraction, so 59500 ms left
        // shows "59 seconds left"; onFinish writes the final zero.
        cdt  =    new CountDownTimer(180000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isRunning = true;
                timeleft.setText(millisUntilFinished/1000+" seconds left" );
            }

            @Override
            public void onFinish() {
                isRunning = false;
                timeleft.setText("0 seconds left" );
            }
        }.start();

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no extras the tap has no effect, so every OTP send needs the activity to be
                // started with extras.
                if(getIntent().getExtras()!=null) {
                    // Mode choice: "FORGOT" equal to "LOGIN" (any case) verifies with sendOTP, and
                    // "SWITCHMOBILE" equal to "MOBILE" verifies with changeMobileOTP. With neither
                    // key it creates the user. A key with any other value makes the tap do
                    // nothing.
                    if (getIntent().getExtras().containsKey("FORGOT")) {
                        if (getIntent().getExtras().getString("FORGOT").equalsIgnoreCase("LOGIN")) {
                            // An empty field gets its own prompt before the length check.
                            if (otp_txt.getText().length() == 0) {
                                DialogFactory.getDialog(OTPActivity.this, "Please enter OTP.", "Ok", cancelDialogListener).show();
                            } else if (otp_txt.getText().length()>=4&&otp_txt.getText().length()<=4) {
                                // Only when the controller reports a network is the spinner shown
                                // and the request sent; each callback hides the spinner again.
                                if(kac.isNetworkAvailable()){
                                    progressBar.setVisibility(View.VISIBLE);
                                    sendOTP();
                                }
                            } else {
                                DialogFactory.getDialog(OTPActivity.this, "OTP should be only 4 characters", "Ok", cancelDialogListener).show();
                            }
                        }
                    } else if (getIntent().getExtras().containsKey("SWITCHMOBILE")) {
                        if (getIntent().getExtras().getString("SWITCHMOBILE").equalsIgnoreCase("MOBILE")) {
                            if (otp_txt.getText().length() == 0) {
                                DialogFactory.getDialog(OTPActivity.this, "Please enter OTP.", "Ok", cancelDialogListener).show();
                            } else if (otp_txt.getText().length()>=4&&otp_txt.getText().length()<=4) {
                                if(kac.isNetworkAvailable()){
                                    progressBar.setVisibility(View.VISIBLE);
                                    changeMobileOTP();
                                }
                            } else {
                                DialogFactory.getDialog(OTPActivity.this, "OTP should be only 4 characters", "Ok", cancelDialogListener).show();
                            }
                        }
                    }else {
                        // Neither mode key is present, so the OTP is sent along with the sign-up
                        // details taken from the extras.
                        if (otp_txt.getText().length() == 0) {
                            DialogFactory.getDialog(OTPActivity.this, "Please enter OTP.", "Ok", cancelDialogListener).show();
                        } else if (otp_txt.getText().length() >= 4&&otp_txt.getText().length()<=4) {
                            if(kac.isNetworkAvailable()){
                                progressBar.setVisibility(View.VISIBLE);
                                sendCreateUser();
                            }
                        } else {

                            DialogFactory.getDialog(OTPActivity.this, "OTP should be only 4 characters", "Ok", cancelDialogListener).show();
                        }
                    }
                }

            }
        });

        resend_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running countdown is cancelled and the new one takes its place in cdt, so
                // only one timer writes the time left.
                if(isRunning){
                    cdt.cancel();
                }
                // The restart happens before the network check, so the countdown resets even when
                // no request is sent.
                cdt = new CountDownTimer(180000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        isRunning = true;
                        timeleft.setText(millisUntilFinished/1000+" seconds left" );
                    }

                    @Override
                    public void onFinish() {
                        timeleft.setText("0 seconds left" );
                    }
                }.start();



                // The forgot mode asks forgotpass_usercheck_genotp for a new OTP and passes the
                // "username" extra in place of the mobile argument. The other modes ask
                // generate_otp_mobile for the field mobile.
                if(kac.isNetworkAvailable()){
                    if(getIntent().getExtras()!=null) {
                        if(getIntent().getExtras().containsKey("FORGOT")){
                            if(getIntent().getExtras().getString("FORGOT").equalsIgnoreCase("LOGIN")){
                                progressBar.setVisibility(View.VISIBLE);
                                sendresendOTP("forgotpass_usercheck_genotp",getIntent().getExtras().getString("username"));
                            }
                        } else if (getIntent().getExtras().containsKey("SWITCHMOBILE")) {
                            if (getIntent().getExtras().getString("SWITCHMOBILE").equalsIgnoreCase("MOBILE")) {
                                progressBar.setVisibility(View.VISIBLE);
                                sendresendOTP("generate_otp_mobile", mobile);
                            }
                        }else{
                            progressBar.setVisibility(View.VISIBLE);
                            sendresendOTP("generate_otp_mobile",mobile);
                        }
                    }
                }
            }
        });

        fineback_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the previous one; onDestroy stops the countdown.
                finish(); return;
            }
        });

    }

    /**
     * Cancels the timer held in cdt so its ticks stop writing to timeleft after the activity is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cdt.cancel();
    }


    /**
     * Handles the sign-up response. On success it stores the returned user fields and the login
     * status in the application controller, then shows the activation dialog. An unsuccessful HTTP
     * status shows the server error message.
     */
    private retrofit2.Callback<LoginData> callback = new retrofit2.Callback<LoginData>() {
        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                // Logs the parsed body under a debug tag before it is checked.
                Log.d("hellooooo",response.body().toString());
                // The server's response field decides success by a case-insensitive match with
                // "true". Any other value shows the message the server returned.
                if(response.body().response.equalsIgnoreCase("true")){

                    kac.setfullname(response.body().data.fullname);
                    kac.setuserid(response.body().data.id);
                    kac.setusername(response.body().data.username);
                    kac.setprofile(response.body().data.login_profile);
                    kac.setuser_token(response.body().data.user_token);
                    // The user fields and login status are stored before the activation dialog
                    // appears, so they are kept even if the dialog is dismissed.
                    kac.setloginstatus(true);
                    showDialog();

                }else {
                    DialogFactory.getDialog(OTPActivity.this, response.body().message, "Ok", cancelDialogListener).show();
                }
            } else {
                // A non-2xx HTTP status shows the generic server error text rather than a body
                // message.
                DialogFactory.getDialog(OTPActivity.this, getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }
        }
        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            // Transport failures such as timeouts or no connection end here; the throwable is
            // logged at wtf level and the internet message string is shown.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:",t.toString());
            DialogFactory.getDialog(OTPActivity.this, getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
    };

    /**
     * Posts the sign-up fields from the extras together with the typed OTP, the device id from
     * LoginActivity.getIMEI, the platform "android" and the Firebase registration id. mobile fills
     * two of the parameters.
     */
    private void sendCreateUser(){
        KEPLAPIS service;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // request carries the password and OTP, so its body is not logged
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient httpClient = new OkHttpClient();
        // newBuilder keeps the base client's settings and adds the logging interceptor with
        // 60-second read and connect timeouts, since the server may be slow to answer.
        OkHttpClient clientWith60sTimeout = httpClient.newBuilder()
                .addInterceptor(logging)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();


        // Gson turns the JSON reply into LoginData, whose response, message and data fields the
        // callbacks read.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        service=retrofit.create(KEPLAPIS.class);

        Call<LoginData> call = service.createUser("create_user",
                country_id,
                mobile,
                firstname ,
                lastname,
                mobile,
                personalemail,
                companyemail,
                password,
                otp_txt.getText().toString(),
                LoginActivity.getIMEI(OTPActivity.this),"android",
                displayFirebaseRegId());


        // The call runs asynchronously and Retrofit on Android delivers the callback on the main
        // thread, so the callback can touch views directly.
        call.enqueue(callback);


    }

    /**
     * Inflates activate_dialog into an AlertDialog with a transparent window, so only the layout's
     * own background shows.
     */
    private void  showDialog(){
        android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activate_dialog, null);
        dialogBuilder.setView(dialogView);

        final android.support.v7.app.AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        Button login_btn= (Button)dialogView.findViewById(R.id.login_btn);
        Button cancel = (Button)dialogView.findViewById(R.id.cancel_btn);
        // Dismisses the dialog and opens UserTypeActivity with a slide animation; this activity is
        // not finished and stays in the back stack.
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent i = new Intent(OTPActivity.this,UserTypeActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });


    }

    /**
     * Shared by every error dialog here; it only dismisses, leaving the typed OTP in place for
     * another try.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };
    /**
     * Sends the typed OTP with the mobile number and device id to verify_otp_mobile for the
     * forgot-password mode. Its reply goes to the same otpcallback as the mobile change.
     */
    private  void sendOTP(){
        KEPLAPIS service;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // request carries the OTP, so its body is not logged
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient httpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = httpClient.newBuilder()
                .addInterceptor(logging)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        service=retrofit.create(KEPLAPIS.class);

        // The mobile value is the one read from the extras in onCreate.
        Call<LoginData> call = service.forgotOtp("verify_otp_mobile",
                mobile,
                LoginActivity.getIMEI(OTPActivity.this),
                otp_txt.getText().toString());


        call.enqueue(otpcallback);

    }

    /**
     * Handles replies to both OTP verifications. On success it shows the server message in a
     * dialog whose Ok button chooses the next screen from the intent's mode.
     */
    private retrofit2.Callback<LoginData> otpcallback = new retrofit2.Callback<LoginData>() {
        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo",response.body().toString());
                if(response.body().response.equalsIgnoreCase("true")){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OTPActivity.this);
                    // set title
                    alertDialogBuilder.setTitle("KELP");
                    // set dialog message
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                    // Extras are never null here, because the send handler only
                                    // calls the verifiers when extras exist.
                                    if(getIntent().getExtras().containsKey("SWITCHMOBILE")){
                                        if (getIntent().getExtras().getString("SWITCHMOBILE").equalsIgnoreCase("MOBILE")){
                                            // After a number change the login status is cleared
                                            // and the user id and profile picture are blanked, so
                                            // the app treats the user as signed out.
                                            kac.setloginstatus(false);
                                            kac.setuserid("");
                                            kac.setprofilepic("");
                                            Intent intent = new Intent(getApplicationContext(), NavigationActivity.class);
                                            // CLEAR_TOP removes any activities above an existing
                                            // NavigationActivity in the task, and finish closes
                                            // this screen too.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }else {
                                        // The forgot-password path continues to Signup1Activity
                                        // with the username extra; this activity is not finished,
                                        // so back returns to it.
                                        Intent intent = new Intent(OTPActivity.this, Signup1Activity.class);
                                        intent.putExtra("username",getIntent().getExtras().getString("username"));
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }




                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }else {
                    // A well-formed reply that does not say "true" shows the server's own message,
                    // so the user can correct the OTP and resend.
                    DialogFactory.getDialog(OTPActivity.this, response.body().message, "Ok", cancelDialogListener).show();
                }
            } else {
                DialogFactory.getDialog(OTPActivity.this, getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }
        }
        // A network failure hides the spinner and tells the user, who may tap send again.
        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            DialogFactory.getDialog(OTPActivity.this, getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();

        }
    };

    /**
     * Verifies the OTP for a number change. It sends the stored user token and user id, the
     * "old_mobile" and "email" extras, the new mobile, the device id and the typed OTP.
     */
    private  void changeMobileOTP(){
        KEPLAPIS service;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();

        // request carries the user token and OTP, so its body is not logged
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient httpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = httpClient.newBuilder()
                .addInterceptor(logging)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        service=retrofit.create(KEPLAPIS.class);

        Call<LoginData> call = service.changemobileOtp("verify_otp_changedmobile",
                kac.getuser_token(),
                getIntent().getExtras().getString("old_mobile"),
                mobile,
                kac.getuserid(),
                LoginActivity.getIMEI(OTPActivity.this),
                otp_txt.getText().toString(),
                getIntent().getExtras().getString("email"));


        call.enqueue(otpcallback);

    }

    /**
     * The mobile parameter shadows the field of the same name; in the forgot mode it carries the
     * username extra instead.
     */
    private  void sendresendOTP(String requestType,String mobile){
        KEPLAPIS service;
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level makes the interceptor write the full request and response bodies to logcat
        // for this call.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = httpClient.newBuilder()
                .addInterceptor(logging)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        service=retrofit.create(KEPLAPIS.class);

        // The request type chooses the endpoint method: forgotPassword for the forgot mode and
        // resendOtp otherwise. Both send the device id and "android" and share resendotpcallback.
        if(requestType.equalsIgnoreCase("forgotpass_usercheck_genotp")){
            Call<LoginData> call = service.forgotPassword(requestType,
                    mobile,
                    LoginActivity.getIMEI(OTPActivity.this),"android");
            call.enqueue(resendotpcallback);
        }else{
            Call<LoginData> call = service.resendOtp(requestType,
                    mobile,
                    LoginActivity.getIMEI(OTPActivity.this),"android");
            call.enqueue(resendotpcallback);
        }




    }

    /**
     * Only reports the outcome of a resend; no state changes and no navigation happen, so the user
     * stays here to enter the new OTP.
     */
    private retrofit2.Callback<LoginData> resendotpcallback = new retrofit2.Callback<LoginData>() {
        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo",response.body().toString());
                if(response.body().response.equalsIgnoreCase("true")){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(OTPActivity.this);
                    // set title
                    alertDialogBuilder.setTitle("KELP");
                    // set dialog message
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // Closes the dialog and nothing more; the countdown was
                                    // already restarted by the resend handler.
                                    dialog.cancel();

                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                }else {
                    DialogFactory.getDialog(OTPActivity.this, response.body().message, "Ok", cancelDialogListener).show();
                }
            } else {
                DialogFactory.getDialog(OTPActivity.this, getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }
        }
        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            // Hides the spinner started by the resend handler before showing the internet message.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:",t.toString());
            DialogFactory.getDialog(OTPActivity.this, getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
    };

    /**
     * Reads the "regId" string from the private "ah_firebase" preferences and returns null when it
     * has never been stored. It is public, and sendCreateUser calls it when building the sign-up
     * request.
     */
    public String displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        // Logs the id under NavigationActivity's simple class name as the tag.
        Log.e(NavigationActivity.class.getSimpleName(), "Firebase reg id: " + regId);

        return regId;
    }
}
