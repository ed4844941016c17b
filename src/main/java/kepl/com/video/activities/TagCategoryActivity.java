/*
 * Shows an OTP entry screen for the mobile number passed in the launching intent and runs a
 * 180-second countdown next to it. Send posts the typed code to the server together with the
 * intent's userid, mobile, old_emi and email extras and this device's identifier from
 * LoginActivity.getIMEI. Resend cancels the running countdown, starts a fresh one in its own timer
 * and asks the server for another code. Each request builds its own Retrofit client with 60-second
 * timeouts and replies on its own callback, which shows a dialog; a successful verify returns to
 * NavigationActivity. The launching intent must carry extras, since they are read straight from
 * getExtras() with no null check.
 */
package kepl.com.video.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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

public class TagCategoryActivity extends AppCompatActivity {

    public static Activity fa;
    Button send_btn;
    TextView mobile_no, resend_txt, fineback_txt,timeleft;
    /**
     * cdt is the countdown started in onCreate. resendcounter is created on each Resend tap and
     * stays null until the first one, which is why the resend handler and onDestroy check it
     * before cancelling.
     */
    CountDownTimer cdt,resendcounter;
    KEPLApplicationController kac;
    EditText otp_txt;
    /**
     * Countdown length in seconds; both timers multiply it by 1000 for CountDownTimer, so 180
     * becomes 180000 ms with one tick per second.
     */
    int total_time = 180;
    /**
     * Only cdt updates this flag, not resendcounter: true once cdt has ticked and false after it
     * finishes. The resend handler reads it to decide whether cdt still needs cancelling.
     */
    boolean isRunning = false;
    ProgressBar progressBar;
   String password;
    /**
     * Shared Ok handler for the DialogFactory dialogs; it only dismisses the dialog and leaves
     * this screen open.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        send_btn = (Button) findViewById(R.id.send_btn);
        otp_txt = (EditText) findViewById(R.id.enterotp_txt);
        mobile_no = (TextView) findViewById(R.id.mobileno_txt);
        resend_txt = (TextView) findViewById(R.id.resend_txt);
        fineback_txt = (TextView) findViewById(R.id.fine_txt);
        timeleft = (TextView) findViewById(R.id.timeleft_txt);
        kac = (KEPLApplicationController) getApplicationContext();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        kac.setupUI(main_layout, this);

        // The mobile extra is shown exactly as passed; the requests later put 91 in front of it.
        mobile_no.setText(getIntent().getExtras().getString("mobile"));

        // Each tick shows whole seconds by integer division, e.g. 179400 ms left shows "179
        // seconds left".
        cdt = new CountDownTimer(total_time * 1000, 1000) {


            @Override
            public void onTick(long millisUntilFinished) {
                isRunning = true;
                timeleft.setText(millisUntilFinished / 1000 + " seconds left");
            }

            public void onFinish() {
                isRunning = false;
                timeleft.setText("0 seconds left");
            }
        }.start();

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field gets its own prompt. The two bounds on the next branch collapse
                // to a length of exactly 4, which is sent, and any other length shows the length
                // message.
                if(otp_txt.getText().length() == 0){
                    DialogFactory.getDialog(TagCategoryActivity.this, "Please enter OTP.", "Ok",
                            cancelDialogListener).show();
                }else if(otp_txt.getText().length() >= 4 && otp_txt.getText().length() <= 4){

                    // With no network nothing happens: no request, no progress bar and no message.
                    if (kac.isNetworkAvailable()) {
                        // Shown before the request; both verify callbacks hide it again.
                        progressBar.setVisibility(View.VISIBLE);
                        sendverifyOTP();
                    }

                }else {
                    DialogFactory.getDialog(TagCategoryActivity.this, "OTP should be only 4 characters", "Ok",
                            cancelDialogListener).show();
                }


            }
        });

        resend_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the first countdown so it cannot keep writing to timeleft alongside the
                // new timer.
                if (isRunning){
                    cdt.cancel();
                }

                // A previous resend timer is cancelled before being replaced, so only one resend
                // countdown updates timeleft at a time.
                if (resendcounter != null){
                    resendcounter.cancel();

                }
                // The new countdown starts before the network check below, so it runs even when no
                // code is requested.
                resendcounter = new CountDownTimer(total_time * 1000, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {


                        timeleft.setText(millisUntilFinished / 1000 + " seconds left");
                    }

                    public void onFinish() {
                        timeleft.setText("0 seconds left");
                    }
                }.start();
                if (kac.isNetworkAvailable()) {
                    // The mobile extra gets 91 prepended, e.g. an extra of "12345" is sent as
                    // "9112345".
                    sendresendOTP("resend_otp", "91" + getIntent().getExtras().getString("mobile"));
                }
            }

        });
        fineback_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes only this screen, returning to whatever activity launched it.
                finish();

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both timers so their callbacks do not keep writing to the views of a destroyed
        // screen.
        cdt.cancel();
        if (resendcounter != null) {
            resendcounter.cancel();
        }
    }

    /**
     * Handles the verify-OTP reply. A "true" response shows the server message, and its Ok button
     * clears back to NavigationActivity and closes this screen. A non-2xx status shows the server
     * error message.
     */
    private retrofit2.Callback<LoginData> verifyotpcallback = new retrofit2.Callback<LoginData>() {
        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {
            // Hidden first so it clears on every reply, whatever the status.
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());

                // The body's response field is compared as text, ignoring case; any other value,
                // including "false", shows the server's message in the dismiss-only dialog.
                if (response.body().response.equalsIgnoreCase("true")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TagCategoryActivity.this);

                    // set title
                    alertDialogBuilder.setTitle("KELP");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Intent intent = new Intent(getApplicationContext(),
                                            NavigationActivity.class);
                                    // With CLEAR_TOP, an existing NavigationActivity in the task
                                    // comes forward and the activities above it close, rather than
                                    // a new copy being stacked on top.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();


                } else {

                    DialogFactory.getDialog(TagCategoryActivity.this, response.body().message, "Ok",
                            cancelDialogListener).show();

                }
            } else {
                DialogFactory.getDialog(TagCategoryActivity.this, getResources().getString(R.string.server_error_msg), "Ok",
                        cancelDialogListener).show();
            }

        }

        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            // Reached when the call itself fails, for example on a network or response-conversion
            // error, rather than on an HTTP error status.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
            DialogFactory.getDialog(TagCategoryActivity.this, getResources().getString(R.string.internet_msg), "Ok",
                    cancelDialogListener).show();
        }
    };

    /**
     * Builds a fresh OkHttp client and Retrofit instance on every call, then sends the verify
     * request asynchronously. Retrofit delivers the reply to verifyotpcallback on the main thread,
     * so the callback can touch views directly.
     */
    private void sendverifyOTP() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // request bodies carry the OTP, so they are not logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder().
                addInterceptor(interceptor).readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).
                build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        // Arguments are positional and must follow the order of KEPLAPIS.switchdeviceotp: the
        // request type, user id, 91-prefixed mobile, this device's identifier, the old_emi extra,
        // the typed code and the email.
        Call<LoginData> call = apiService.switchdeviceotp("verify_otp_changeddevice",getIntent().getExtras().getString("userid"),
                "91" + getIntent().getExtras().getString("mobile"), LoginActivity.getIMEI(TagCategoryActivity.this), getIntent().getExtras().getString("old_emi"),
                otp_txt.getText().toString(), getIntent().getExtras().getString("email"));

        call.enqueue(verifyotpcallback);

    }

    /**
     * Handles the resend reply. On "true" it shows the server's message, and the Ok button only
     * closes the dialog, leaving the user on this screen to type the new code.
     */
    private retrofit2.Callback<LoginData> deviceresendotpcallback = new retrofit2.Callback<LoginData>() {
        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());

                if (response.body().response.equalsIgnoreCase("true")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TagCategoryActivity.this);

                    // set title
                    alertDialogBuilder.setTitle("KELP");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    // show it
                    alertDialog.show();


                } else {

                    // A reply whose response field is not "true" shows the server's own message.
                    DialogFactory.getDialog(TagCategoryActivity.this, response.body().message, "Ok",
                            cancelDialogListener).show();

                }
            } else {
                DialogFactory.getDialog(TagCategoryActivity.this, getResources().getString(R.string.server_error_msg), "Ok",
                        cancelDialogListener).show();
            }

        }

        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
            DialogFactory.getDialog(TagCategoryActivity.this, getResources().getString(R.string.internet_msg), "Ok",
                    cancelDialogListener).show();
        }
    };

    /**
     * Same client setup as sendverifyOTP. The caller supplies the request type and an
     * already-prefixed mobile number, and the platform is always sent as the literal "Android".
     */
    private void sendresendOTP(String request_type,String mobile_no) {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // request bodies carry device identifiers, so they are not logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder().
                addInterceptor(interceptor).readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).
                build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        Call<LoginData> call = apiService.switchdevice_resendOtp(request_type,mobile_no, LoginActivity.getIMEI(TagCategoryActivity.this),
                "Android");

        call.enqueue(deviceresendotpcallback);

    }
}
