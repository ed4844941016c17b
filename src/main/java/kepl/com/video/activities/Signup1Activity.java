/*
 * Collects a new password and its confirmation, checks them on the device, then sends the password
 * with the "username" extra from the launching intent as a "forgot_password" request. The Next
 * handler runs the checks in a fixed order and stops at the first failure with one dialog. Only
 * when every check passes and the network is reported available does it show the progress bar and
 * call setNewPassword. The shared callback hides the progress bar and, on a "true" reply, closes
 * this screen along with the earlier login, forgot and OTP screens.
 */
package kepl.com.video.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.models.LoginData;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Signup1Activity extends AppCompatActivity {
    Button next_btn;
    TextView fineback_txt;
    EditText password_txt, confirmpass_txt;
    KEPLApplicationController kac;
    /**
     * Lookaheads require at least one lower-case letter, one upper-case letter and one of the
     * listed symbols, and .{8,16} limits the length to 8–16 characters. For example, "Abcdefg#"
     * matches, "abcdefg#" fails for lack of an upper-case letter, and any 17-character string
     * fails.
     */
    private static final String PASSWORD_PATTERN =
            "((?=.*[a-z])(?=.*[A-Z])(?=.*[*#\\-$@&!_()/?';]).{8,16})";
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup1);

        next_btn = (Button) findViewById(R.id.next_btn);
        fineback_txt = (TextView) findViewById(R.id.fine_txt);
        password_txt = (EditText) findViewById(R.id.password_txt);
        confirmpass_txt = (EditText) findViewById(R.id.confirmpassword_txt);
        kac = (KEPLApplicationController) getApplicationContext();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Both password fields take the typeface of fine_txt so they render in the same font as
        // that label.
        password_txt.setTypeface(fineback_txt.getTypeface());
        confirmpass_txt.setTypeface(fineback_txt.getTypeface());

        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        kac.setupUI(main_layout, Signup1Activity.this);
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (password_txt.getText().length() == 0) {
                    DialogFactory.getDialog(Signup1Activity.this, "Please enter Password.", "Ok", cancelDialogListener).show();
                } else if (password_txt.getText().length() < 8) {
                    DialogFactory.getDialog(Signup1Activity.this, "Password should be Minimum 8 characters and Maximum 16 characters", "Ok", cancelDialogListener).show();

                } else if (!validate(password_txt.getText().toString())) {
                    DialogFactory.getDialog(Signup1Activity.this, "Password must have at least 1 lower case letter(s).Password must have at least 1 upper case letter(s).Password must have at least 1 non-alphanumeric character(s) such as as *, -, or #.", "Ok", cancelDialogListener).show();

                } else if (confirmpass_txt.getText().length() == 0) {
                    DialogFactory.getDialog(Signup1Activity.this, "Please enter Confirm Password", "Ok", cancelDialogListener).show();

                } else if (confirmpass_txt.getText().length() < 8) {
                    DialogFactory.getDialog(Signup1Activity.this, "Confirm Password should be Minimum 8 characters and Maximum 16 characters", "Ok", cancelDialogListener).show();

                } else if (!confirmpass_txt.getText().toString().equals(password_txt.getText().toString())) {
                    DialogFactory.getDialog(Signup1Activity.this, "Password & Confirm Password not same.", "Ok", cancelDialogListener).show();
                } else if (kac.isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                    setNewPassword();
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
     * Builds a fresh OkHttp client on every call, logging headers only and allowing 60 seconds
     * each to connect and read, then wraps it in Retrofit with Gson conversion against the
     * main_url resource.
     */
    private void setNewPassword() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        OkHttpClient okHttpClient = new OkHttpClient();

        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();
        KEPLAPIS apiService =
                retrofit.create(KEPLAPIS.class);
        // Requires the launching intent to carry extras with a "username" entry; getExtras()
        // returning null would throw here after the progress bar is already visible.
        Call<LoginData> call = apiService.newPassword("forgot_password", getIntent().getExtras().getString("username"), password_txt.getText().toString());
        // enqueue returns at once, and the result arrives later in the callback field below.
        call.enqueue(callback);

    }

    /**
     * Shared by every request from this screen. Each path hides the progress bar first, so it
     * cannot stay visible after a reply or a failure.
     */
    private Callback<LoginData> callback = new Callback<LoginData>() {

        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {

            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());

                // Calling equalsIgnoreCase on the literal means a null response field counts as
                // not "true" instead of throwing.
                if ("true".equalsIgnoreCase(response.body().response)) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Signup1Activity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder.setMessage(response.body().message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Relies on the static fa fields of these three activities pointing at
                            // live screens from the earlier steps; a null one would throw before
                            // this activity finishes.
                            LoginActivity.fa.finish();
                            ForgotActivity.fa.finish();
                            OTPActivity.fa.finish();
                            finish();

                        }
                    });


                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else {
                    DialogFactory.getDialog(Signup1Activity.this,
                            response.body().message, "Ok", cancelDialogListener).show();
                }

            } else {
                DialogFactory.getDialog(Signup1Activity.this,
                        getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }

        }

        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());

        }
    };
    /**
     * Dismiss-only listener reused by every validation and error dialog in this activity.
     */
    public DialogInterface.OnClickListener cancelDialogListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

    /**
     * The pattern is compiled on each call, and matches() requires the whole string to fit rather
     * than a substring.
     */
    public boolean validate(final String password) {

        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();

    }
}
