/*
 * Lets the user stored in the application controller replace the account's mobile number. A form
 * collects the country, new number, email, password and a PAN or Aadhaar value, checks them in
 * order, and posts them with the stored token, user id and IMEI. Touching the country field opens
 * CountryCodeActivity under request 100, and onActivityResult fills in the name and dialing code.
 * On a "true" reply, showDialog says an OTP was sent and, once confirmed, opens OTPActivity with
 * the new number, the old number and the email. Rejections and transport failures show a dialog
 * and keep the form open.
 */
package kepl.com.video.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Views are looked up once in onCreate and shared by the listeners, the network callback and
 * onActivityResult.
 */
public class SwitchMobileActivity extends AppCompatActivity {
    KEPLApplicationController kac;
    ProgressBar progressBar;
    TextView cancel_txt;
    /**
     * countrycode shows the country name, while code keeps the dialing code that goes in front of
     * the number both in the request and in the OTP hand-off.
     */
    EditText mobile_no, countrycode, email, code, password, panno, adhar_no;
    Button send_request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_mobile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        // The toolbar's own title is used on this screen, and the custom toolbar_title view is
        // hidden.
        toolbar.setTitle("SWITCH MOBILE NUMBER");
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setVisibility(View.GONE);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        kac = (KEPLApplicationController) getApplicationContext();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        kac.setupUI(main_layout, SwitchMobileActivity.this);
        cancel_txt = (TextView) findViewById(R.id.cancel_txt);
        send_request = (Button) findViewById(R.id.senmobile_btn);
        mobile_no = (EditText) findViewById(R.id.mobile_txt);
        countrycode = (EditText) findViewById(R.id.country_txt);
        email = (EditText) findViewById(R.id.personalmail_txt);
        code = (EditText) findViewById(R.id.code_txt);
        password = (EditText) findViewById(R.id.password_txt);
        panno = (EditText) findViewById(R.id.pan_txt);
        adhar_no = (EditText) findViewById(R.id.adhar_txt);
        // Without a keyboard input type the field cannot be typed into, so its text comes only
        // from the picker result.
        countrycode.setInputType(InputType.TYPE_NULL);
        countrycode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        countrycode.setInputType(InputType.TYPE_NULL);
                        Intent intent_regis = new Intent(SwitchMobileActivity.this, CountryCodeActivity.class);
                        // Request 100 ties this launch to the branch in onActivityResult.
                        startActivityForResult(intent_regis, 100);
                        break;
                }
                // Not consuming the event lets the field go on with its normal touch handling.
                return false;
            }
        });
        send_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These are the same checks as the device-switch form, except that email is
                // checked before password here. Only the first failure is shown. Example: with a
                // valid email and password "abc12" (5 characters), the empty-password test passes
                // and the 8-character test fails.
                if (countrycode.getText().length() == 0) {
                    DialogFactory.getDialog(SwitchMobileActivity.this, "Please select Country Name", "Ok", cancelDialogListener).show();
                } else if (mobile_no.getText().length() == 0) {
                    DialogFactory.getDialog(SwitchMobileActivity.this, "Please enter Mobile Number", "Ok", cancelDialogListener).show();
                } else if (mobile_no.getText().length() > 15) {
                    DialogFactory.getDialog(SwitchMobileActivity.this, "Mobile number should not be greater than 15 digits.", "Ok", cancelDialogListener).show();
                } else if (mobile_no.getText().length() < 10) {
                    DialogFactory.getDialog(SwitchMobileActivity.this, "Mobile number should not be less than 10 digits.", "Ok", cancelDialogListener).show();
                } else if (email.getText().length() == 0) {
                    DialogFactory.getDialog(SwitchMobileActivity.this, "Please enter email address.", "Ok", cancelDialogListener).show();
                } else if (!SignupActivity.isValidEmail(email.getText().toString())) {
                    DialogFactory.getDialog(SwitchMobileActivity.this, "Email address should be in this format i.e. xyz@domain.com", "Ok", cancelDialogListener).show();
                } else if (password.getText().length() == 0) {
                    DialogFactory.getDialog(SwitchMobileActivity.this, "Please enter password.", "Ok", cancelDialogListener).show();
                } else if (password.getText().length() < 8) {
                    DialogFactory.getDialog(SwitchMobileActivity.this, "Password should be at least 8 characters.", "Ok", cancelDialogListener).show();
                } else if (panno.getText().length() == 0 && adhar_no.getText().length() == 0) {
                    DialogFactory.getDialog(SwitchMobileActivity.this, "Please enter Pan Number or Aadhaar Card.", "Ok", cancelDialogListener).show();
                } else if (panno.getText().length() != 0 && !panvalid(panno.getText().toString())) {
                    DialogFactory.getDialog(SwitchMobileActivity.this, "PAN Number should be in this format i.e. AAAPL1234C", "Ok", cancelDialogListener).show();
                } else if (adhar_no.getText().length() != 0 && adhar_no.getText().length() < 12) {
                    DialogFactory.getDialog(SwitchMobileActivity.this, "Please enter 12 digits Aadhaar Card Number.", "Ok", cancelDialogListener).show();
                } else if (!kac.isNetworkAvailable()) {
                    DialogFactory.getDialog(SwitchMobileActivity.this, getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
                } else {
                    // callback hides the bar again on both success and failure.
                    progressBar.setVisibility(View.VISIBLE);
                    switchMobile();
                }
            }
        });
        cancel_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen without sending anything.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = false;
        int id = item.getItemId();

        // The up arrow behaves like the back key; other menu items fall through to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            state = true;
        } else {
            state = super.onOptionsItemSelected(item);
        }
        return state;
    }

    /**
     * Builds a new OkHttp client with 60-second connect and read timeouts and a logging
     * interceptor set to NONE, then a Gson-backed Retrofit instance at main_url, and enqueues the
     * call. Unlike the device-switch flow, the user id and token come from the application
     * controller rather than from Intent extras.
     */
    private void switchMobile() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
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
        // Sends, in order: the action name, the stored token and user id, the dialing code joined
        // to the number, email, password, PAN, Aadhaar, the IMEI from ForgotActivity.getIMEI and
        // the platform label "android".
        Call<LoginData> call = apiService.switchMobile("update_mobile", kac.getuser_token(), kac.getuserid(), code.getText().toString() + mobile_no.getText().toString(), email.getText().toString(), password.getText().toString(), panno.getText().toString(), adhar_no.getText().toString(), ForgotActivity.getIMEI(SwitchMobileActivity.this), "android");
        call.enqueue(callback);
    }

    private retrofit2.Callback<LoginData> callback = new retrofit2.Callback<LoginData>() {

        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {
            // A non-2xx reply shows the server error message.
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());
                // Success is a case-insensitive "true". On success the old number from the reply's
                // data object is handed to showDialog.
                if (response.body().response.equalsIgnoreCase("true")) {
                    showDialog(response.body().data.old_mobile);
                } else {
                    DialogFactory.getDialog(SwitchMobileActivity.this, response.body().message, "Ok", cancelDialogListener).show();
                }
            } else {
                DialogFactory.getDialog(SwitchMobileActivity.this, getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
            // Connection errors and 60-second timeouts land here and are shown with the same
            // message that the offline check uses.
            DialogFactory.getDialog(SwitchMobileActivity.this, getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
    };

    /**
     * Used by every error and validation dialog; pressing Ok only dismisses it.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Shows a fixed confirmation message. Pressing Ok opens OTPActivity with the "SWITCHMOBILE"
     * marker, the new code-plus-number, the old number from the server and the email. The new
     * number is read from the fields again when Ok is tapped, not taken from the moment the
     * request was sent.
     */
    private void showDialog(final String mobile) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("KEPL");
        alertDialogBuilder.setMessage("Your otp sent successfully")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(SwitchMobileActivity.this, OTPActivity.class);
                        intent.putExtra("SWITCHMOBILE", "MOBILE");
                        intent.putExtra("mobile", code.getText().toString() + mobile_no.getText().toString());
                        intent.putExtra("old_mobile", mobile);
                        intent.putExtra("email", email.getText().toString());
                        startActivity(intent);
                        // Runs the slide-in-from-right animation for the OTP screen in place of
                        // the default transition.
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Returns TelephonyManager.getDeviceId() from the given activity's telephony service.
     */
    public static String getIMEI(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the country picker's request 100. A null Intent leaves the country and code
        // fields as they were, and resultCode is not examined.
        if (requestCode == 100) {
            if (data != null) {
                countrycode.setText(data.getExtras().getString("name"));
                code.setText(data.getExtras().getString("code"));
            }
        }
    }

    /**
     * Requires the full string to be five uppercase letters, four digits and one uppercase letter.
     * "ABCDE1234F" matches; "ABCD12345F" fails because the fifth character must be a letter.
     */
    private boolean panvalid(String panNumber) {
        boolean value = false;
        Pattern pattern = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]{1}");
        Matcher matcher = pattern.matcher(panNumber);
        if (matcher.matches()) {
            value = true;
        }
        return value;
    }
}
