/*
 * Starts password recovery from a mobile number entered with country code. The send button checks
 * the input and the network, then sendforgotpass posts the number with the device id and the
 * platform "android". On a "true" response the callback opens OTPActivity, passing FORGOT=LOGIN,
 * the mobile number returned by the server and the typed username. getIMEI is public and static,
 * and ContactAdminActivity also uses it for its device id. The static fa is pointed at this
 * instance in onCreate.
 */
package kepl.com.video.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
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
import kepl.com.video.models.LoginData;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ForgotActivity extends AppCompatActivity {
    /**
     * Public and static, set in onCreate, so any class can reach the most recently created
     * instance of this screen.
     */
    public static Activity fa;
    Button send_btn;
    TextView fineback_txt;
    EditText user_name;
    KEPLApplicationController kac;
    ProgressBar progressBar;
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        fa = this;
        send_btn = (Button) findViewById(R.id.send_btn);
        // This text view acts as a back link: tapping it finishes the screen, as set up below.
        fineback_txt = (TextView) findViewById(R.id.login_txt);
        user_name = (EditText) findViewById(R.id.mobilenumber_txt);
        kac = (KEPLApplicationController) getApplicationContext();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        kac.setupUI(main_layout, ForgotActivity.this);
        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked, not the number's format; the network check comes
                // second.
                if (user_name.getText().length() == 0) {
                    DialogFactory.getDialog(ForgotActivity.this, "Please enter mobile number with country code", "Ok", cancelDialogListener).show();
                } else if (!kac.isNetworkAvailable()) {
                    DialogFactory.getDialog(ForgotActivity.this, getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    sendforgotpass();

                }

            }
        });
        fineback_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Same client configuration as the other screens: body logging, 60-second read and connect
     * timeouts, main_url base and Gson conversion. It sends the "forgotpass_usercheck_genotp"
     * action, the typed text, the device id and the literal "android".
     */
    private void sendforgotpass() {
        // set your desired log level
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = new OkHttpClient();
        OkHttpClient specificTimeoutClient = httpClient.newBuilder()
                .addInterceptor(logging)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(specificTimeoutClient)
                .build();
        KEPLAPIS apiService =
                retrofit.create(KEPLAPIS.class);

        Call<LoginData> call = apiService.forgotPassword("forgotpass_usercheck_genotp", user_name.getText().toString(), getIMEI(ForgotActivity.this), "android");
        call.enqueue(callback);

    }

    private retrofit2.Callback<LoginData> callback = new retrofit2.Callback<LoginData>() {

        @Override
        public void onResponse(Call<LoginData> call, retrofit2.Response<LoginData> response) {

            // Hidden first so that every HTTP response clears the progress indicator.
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());
                // The "mobile" extra comes from the server's data, not the input, while "username"
                // is the raw typed text. This screen is not finished, so back from OTPActivity
                // returns here.
                if (response.body().response.equalsIgnoreCase("true")) {
                    Intent gotolist = new Intent(ForgotActivity.this, OTPActivity.class);
                    gotolist.putExtra("FORGOT", "LOGIN");
                    gotolist.putExtra("mobile", response.body().data.mobile);
                    gotolist.putExtra("username", user_name.getText().toString());
                    startActivity(gotolist);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    // Any response value other than "true" shows the server's own message and
                    // leaves the input for another try.
                    DialogFactory.getDialog(ForgotActivity.this, response.body().message, "Ok", cancelDialogListener).show();
                }

            } else {
                // Non-success HTTP statuses show the generic server error string.
                DialogFactory.getDialog(ForgotActivity.this, getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            // Failures only hide the bar and log; the user gets no dialog.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * Shows an OTP-sent confirmation whose OK button starts OTPActivity with the same three extras
     * as the success path, taking the mobile number as a parameter instead of from a response.
     */
    private void showDialog(final String mobile) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                ForgotActivity.this);
        alertDialogBuilder.setTitle("KELP");
        alertDialogBuilder
                .setMessage("Your otp sent successfully")
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Intent gotolist = new Intent(ForgotActivity.this, OTPActivity.class);
                                gotolist.putExtra("FORGOT", "LOGIN");
                                gotolist.putExtra("mobile", mobile);
                                gotolist.putExtra("username", user_name.getText().toString());
                                startActivity(gotolist);
                                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Looks up the telephony service through the given activity and returns its device id string.
     * Reading it needs the phone-state permission, and the value can be null on devices without
     * telephony.
     */
    public static String getIMEI(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();

    }
}
