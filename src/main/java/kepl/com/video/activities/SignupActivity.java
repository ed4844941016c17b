/*
 * Collects registration details and checks them on the device, then asks the server to check the
 * user and issue an OTP through a "checkUserWithOTP" call. The country field is never typed into:
 * a touch opens CountryCodeActivity, and onActivityResult fills the country name, the dialing code
 * and country_id. validation gates sendSignup and shows one dialog for the first failing rule.
 * After a "true" reply the server's OTP is stored and the user confirms a dialog, and only then
 * does passData forward every field, the OTP and the device identifier to OTPActivity.
 */
package kepl.com.video.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class SignupActivity extends AppCompatActivity {
    TextView fineback_txt, terms_txt;
    Button next_btn;
    KEPLApplicationController kac;
    EditText firstname_txt, lastname_txt, mobile_txt, pemail_txt, cemail_txt, password_txt, confirm_pass_txt, country_txt, code_txt;
    CheckBox terms_conditions;
    ProgressBar progressBar;
    /**
     * OTP is set only from a successful server reply, and country_id only from the picker result;
     * both stay null until then and are passed on as they are.
     */
    String OTP, country_id;
    /**
     * Same rule as the Signup1 pattern: at least one lower-case letter, one upper-case letter and
     * one listed symbol, with a length of 8–16.
     */
    private static final String PASSWORD_PATTERN =
            "((?=.*[a-z])(?=.*[A-Z])(?=.*[*#\\-$@&!_()/?';]).{8,16})";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        kac = (KEPLApplicationController) getApplicationContext();
        terms_conditions = (CheckBox) findViewById(R.id.terms_conditions_checkbox);
        next_btn = (Button) findViewById(R.id.next_btn);
        terms_txt = (TextView) findViewById(R.id.benefits_txt);
        firstname_txt = (EditText) findViewById(R.id.firstname_txt);
        code_txt = (EditText) findViewById(R.id.code_txt);
        lastname_txt = (EditText) findViewById(R.id.lastname_txt);
        mobile_txt = (EditText) findViewById(R.id.mobile_txt);
        country_txt = (EditText) findViewById(R.id.country_txt);
        pemail_txt = (EditText) findViewById(R.id.personalmail_txt);
        cemail_txt = (EditText) findViewById(R.id.comapnymail_txt);
        password_txt = (EditText) findViewById(R.id.password_txt);
        confirm_pass_txt = (EditText) findViewById(R.id.confirmpassword_txt);
        fineback_txt = (TextView) findViewById(R.id.fine_txt);
        // The password fields take the first-name field's typeface so every input renders in one
        // font.
        password_txt.setTypeface(firstname_txt.getTypeface());
        confirm_pass_txt.setTypeface(firstname_txt.getTypeface());
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        kac.setupUI(main_layout, SignupActivity.this);
        // TYPE_NULL keeps the soft keyboard from opening, so this field is filled only by the
        // picker result.
        country_txt.setInputType(InputType.TYPE_NULL);
        // The two font spans color the plain part white and the Terms & Conditions part amber.
        String text = "<font color=#ffffff>I agree the </font> <font color=#FFB500>Terms & Conditions</font>";
        terms_txt.setText(Html.fromHtml(text));
        terms_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignupActivity.this, WebviewActivity.class);
                // The "type" and "header" extras tell WebviewActivity which page to load and what
                // title to show.
                intent.putExtra("type", "terms_and_Condition");
                intent.putExtra("header", "TERMS & CONDITIONS");
                startActivity(intent);
            }
        });
        country_txt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Only ACTION_DOWN opens the picker, so one press starts one
                    // CountryCodeActivity. Request code 100 must match the check in
                    // onActivityResult.
                    case MotionEvent.ACTION_DOWN:
                        country_txt.setInputType(InputType.TYPE_NULL);
                        Intent intent = new Intent(SignupActivity.this, CountryCodeActivity.class);
                        startActivityForResult(intent, 100);
                        break;
                }

                // Returning false leaves the event unconsumed, so the EditText still runs its own
                // touch handling.
                return false;
            }
        });


        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validation();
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
     * Rules are checked top to bottom and the first one that fails shows its dialog and ends the
     * method. Mobile length is counted in characters and must be between 10 and 15 inclusive: 9
     * characters gives the "less than 10" message, and 16 gives the "greater than 15" message.
     */
    private void validation() {
        if (country_txt.getText().length() == 0) {
            DialogFactory.getDialog(SignupActivity.this, "Please select Country Name", "Ok", cancelDialogListener).show();
        } else if (mobile_txt.getText().length() == 0) {
            DialogFactory.getDialog(SignupActivity.this, "Please enter Mobile Number", "Ok", cancelDialogListener).show();
        } else if (mobile_txt.getText().length() > 15) {
            DialogFactory.getDialog(SignupActivity.this, "Mobile number should not be greater than 15 digits.", "Ok", cancelDialogListener).show();
        } else if (mobile_txt.getText().length() < 10) {
            DialogFactory.getDialog(SignupActivity.this, "Mobile number should not be less than 10 digits.", "Ok", cancelDialogListener).show();

        } else if (firstname_txt.getText().length() == 0) {
            DialogFactory.getDialog(SignupActivity.this, "Please enter first name.", "Ok", cancelDialogListener).show();
        } else if (firstname_txt.getText().length() > 0 && firstname_txt.getText().toString().contains(" ")) {
            DialogFactory.getDialog(SignupActivity.this, "No space is allowed.", "Ok", cancelDialogListener).show();
        } else if (lastname_txt.getText().length() == 0) {
            DialogFactory.getDialog(SignupActivity.this, "Please enter last name.", "Ok", cancelDialogListener).show();
        } else if (lastname_txt.getText().length() > 0 && lastname_txt.getText().toString().contains(" ")) {
            DialogFactory.getDialog(SignupActivity.this, "No space is allowed.", "Ok", cancelDialogListener).show();

        } else if (pemail_txt.getText().length() == 0) {
            DialogFactory.getDialog(SignupActivity.this, "Please enter personal email address.", "Ok", cancelDialogListener).show();
        } else if (!isValidEmail(pemail_txt.getText().toString())) {
            DialogFactory.getDialog(SignupActivity.this, "Email address should be in this format i.e. xyz@domain.com", "Ok", cancelDialogListener).show();

        } else if (cemail_txt.getText().length() != 0 && !isValidEmail(cemail_txt.getText().toString())) {
            DialogFactory.getDialog(SignupActivity.this, "Email address should be in this format i.e. xyz@company.com", "Ok", cancelDialogListener).show();

        } else if (password_txt.getText().length() == 0) {
            DialogFactory.getDialog(SignupActivity.this, "Please enter password.", "Ok", cancelDialogListener).show();

        } else if (password_txt.getText().length() < 8) {
            DialogFactory.getDialog(SignupActivity.this, "Password should be Minimum 8 characters and Maximum 16 characters", "Ok", cancelDialogListener).show();

        } else if (!validate(password_txt.getText().toString())) {
            DialogFactory.getDialog(SignupActivity.this, "Password must have at least 1 lower case letter(s).Password must have at least 1 upper case letter(s).Password must have at least 1 non-alphanumeric character(s) such as as *, -, or #.", "Ok", cancelDialogListener).show();

        } else if (confirm_pass_txt.getText().length() == 0) {
            DialogFactory.getDialog(SignupActivity.this, "Please enter Confirm Password", "Ok", cancelDialogListener).show();

        } else if (confirm_pass_txt.getText().length() < 8) {
            DialogFactory.getDialog(SignupActivity.this, "Confirm Password should be Minimum 8 characters and Maximum 16 characters", "Ok", cancelDialogListener).show();

        } else if (!confirm_pass_txt.getText().toString().equals(password_txt.getText().toString())) {
            DialogFactory.getDialog(SignupActivity.this, "Password and confirm password does not match.", "Ok", cancelDialogListener).show();

        } else if (!terms_conditions.isChecked()) {
            DialogFactory.getDialog(SignupActivity.this, "Please select Terms & Conditions.", "Ok", cancelDialogListener).show();
        } else if (!kac.isNetworkAvailable()) {
            DialogFactory.getDialog(SignupActivity.this, "No internet connection.", "Ok", cancelDialogListener).show();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            sendSignup();
        }
    }

    public static final boolean isValidEmail(String target) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(target);
        return m.matches();
    }

    /**
     * Builds a fresh OkHttp client with header logging and 60-second connect and read timeouts
     * each time, then a Gson Retrofit service on main_url.
     */
    private void sendSignup() {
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
        // The dialing code and mobile number are joined with no separator and sent twice. Code
        // "91" with mobile "9876543210" sends "919876543210" in both positions, alongside the
        // device identifier from LoginActivity, the platform string and both emails.
        Call<LoginData> call = apiService.userOtp("checkUserWithOTP", code_txt.getText().toString() + mobile_txt.getText().toString(), code_txt.getText().toString() + mobile_txt.getText().toString(), LoginActivity.getIMEI(SignupActivity.this), "android", pemail_txt.getText().toString(), cemail_txt.getText().toString());
        call.enqueue(callback);

    }

    /**
     * Each reply or failure hides the progress bar first. Only a successful HTTP reply with
     * response "true" moves the flow forward.
     */
    private Callback<LoginData> callback = new Callback<LoginData>() {

        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {

            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());
                // The null check comes first because equalsIgnoreCase is called on the field
                // itself; a null field and any value other than "true" both show the server's
                // message.
                if (response.body().response != null) {
                    if (response.body().response.equalsIgnoreCase("true")) {
                        // When response is "true", the reply must include a non-null data object,
                        // or reading otp throws.
                        OTP = response.body().data.otp;
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignupActivity.this);
                        alertDialogBuilder.setTitle("KELP");
                        alertDialogBuilder.setMessage(response.body().message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // passData runs only after the user taps Ok, so OTPActivity opens
                                // after the message has been read.
                                passData();
                            }
                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        DialogFactory.getDialog(SignupActivity.this,
                                response.body().message, "Ok", cancelDialogListener).show();
                    }
                } else {
                    DialogFactory.getDialog(SignupActivity.this,
                            response.body().message, "Ok", cancelDialogListener).show();
                }

            } else {
                DialogFactory.getDialog(SignupActivity.this,
                        getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }

        }

        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            // A failure is only logged; no dialog tells the user the request did not complete.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());

        }
    };

    /**
     * Reads every field at call time and forwards them to OTPActivity. The mobile value is the
     * same joined code-plus-number string that was sent to the server.
     */
    private void passData() {
        Intent intent = new Intent(SignupActivity.this, OTPActivity.class);
        intent.putExtra("firstname", firstname_txt.getText().toString());
        intent.putExtra("lastname", lastname_txt.getText().toString());
        intent.putExtra("mobile", code_txt.getText().toString() + mobile_txt.getText().toString());
        intent.putExtra("personalemail", pemail_txt.getText().toString());
        intent.putExtra("companyemail", cemail_txt.getText().toString());
        intent.putExtra("password", password_txt.getText().toString());
        intent.putExtra("countryid", country_id);
        intent.putExtra("otp", OTP);
        intent.putExtra("imei", LoginActivity.getIMEI(SignupActivity.this));
        startActivity(intent);
    }

    /**
     * Dismiss-only listener shared by every validation and server-message dialog here.
     */
    public DialogInterface.OnClickListener cancelDialogListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };

    /**
     * Compiles the pattern on each call; matches() requires the whole password to fit.
     */
    public boolean validate(final String password) {

        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with a non-null intent is handled, and resultCode is not checked.
        // The extras must be present, since getExtras() returning null would throw.
        if (requestCode == 100 && data != null) {
            country_txt.setText(data.getExtras().getString("name"));
            code_txt.setText(data.getExtras().getString("code"));
            country_id = data.getExtras().getString("id");
        }
    }
}
