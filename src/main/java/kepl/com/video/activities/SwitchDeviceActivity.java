/*
 * Collects a country, mobile number, password, email and a PAN or Aadhaar value, checks them in a
 * fixed order, and sends them with the device IMEI and model so the account can move to this
 * device. onCreate wires the views. Touching the country field opens CountryCodeActivity under
 * request 100, and onActivityResult copies the returned name and dialing code into the form. The
 * send button runs the checks and then switchDevice, which enqueues the request; callback hides
 * the progress bar and, on a "true" reply, shows the server message before opening
 * TagCategoryActivity. The launching Intent must carry "userid" and "old_mobile_no" extras.
 */
package kepl.com.video.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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
import kepl.com.video.models.DeviceData;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fields are set once in onCreate and read later by the click listeners, the network callback and
 * onActivityResult.
 */
public class SwitchDeviceActivity extends AppCompatActivity {
    /**
     * country shows the chosen country name, while code holds its dialing code, which is put in
     * front of mobile_no when the number is sent.
     */
    EditText mobile_no, country, code, password, email, panno, adhar_no;
    /**
     * Filled from Build.MODEL in onCreate and sent as the last argument of the switch request.
     */
    String deviceName;
    Button send_request, contact_admin;
    KEPLApplicationController kac;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_device);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        toolbar.setTitle("");
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("VERIFICATION TO SWITCH DEVICE");
        mTitle.setTextSize(14);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        deviceName = Build.MODEL;
        kac = (KEPLApplicationController) getApplicationContext();
        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        kac.setupUI(main_layout, SwitchDeviceActivity.this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        send_request = (Button) findViewById(R.id.senmobile_btn);
        mobile_no = (EditText) findViewById(R.id.mobile_txt);
        country = (EditText) findViewById(R.id.country_txt);
        code = (EditText) findViewById(R.id.code_txt);
        email = (EditText) findViewById(R.id.personalmail_txt);
        password = (EditText) findViewById(R.id.password_txt);
        panno = (EditText) findViewById(R.id.pan_txt);
        adhar_no = (EditText) findViewById(R.id.adhar_txt);
        contact_admin = (Button) findViewById(R.id.contact_admin);
        // TYPE_NULL stops the soft keyboard from opening, so this field only gets text from the
        // picker's result.
        country.setInputType(InputType.TYPE_NULL);
        country.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        country.setInputType(InputType.TYPE_NULL);
                        Intent intent_regis = new Intent(SwitchDeviceActivity.this, CountryCodeActivity.class);
                        // Request code 100 is the value onActivityResult matches before it reads
                        // the picked name and code.
                        startActivityForResult(intent_regis, 100);
                        break;
                }
                // Returning false leaves the touch to the EditText's own handling, so the event is
                // not consumed here.
                return false;
            }
        });
        contact_admin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SwitchDeviceActivity.this, ContactAdminActivity.class);
                // Passes on the old number from the launching Intent. This screen relies on being
                // started with an extras bundle that holds "old_mobile_no".
                intent.putExtra("mobile", getIntent().getExtras().getString("old_mobile_no"));
                startActivity(intent);
            }
        });
        send_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run top to bottom and only the first failing one shows a dialog, so each
                // tap reports a single problem. Example: with a country chosen and mobile "98765"
                // (5 characters), the >15 test passes and the <10 test fails, so the "less than
                // 10" message appears.
                if (country.getText().length() == 0) {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, "Please select Country Name", "Ok", cancelDialogListener).show();
                } else if (mobile_no.getText().length() == 0) {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, "Please enter Mobile Number", "Ok", cancelDialogListener).show();
                } else if (mobile_no.getText().length() > 15) {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, "Mobile number should not be greater than 15 digits.", "Ok", cancelDialogListener).show();
                } else if (mobile_no.getText().length() < 10) {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, "Mobile number should not be less than 10 digits.", "Ok", cancelDialogListener).show();
                } else if (password.getText().length() == 0) {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, "Please enter password.", "Ok", cancelDialogListener).show();
                } else if (password.getText().length() < 8) {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, "Password should be at least 8 characters.", "Ok", cancelDialogListener).show();
                } else if (email.getText().length() == 0) {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, "Please enter email address.", "Ok", cancelDialogListener).show();
                } else if (!SignupActivity.isValidEmail(email.getText().toString())) {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, "Email address should be in this format i.e. xyz@domain.com", "Ok", cancelDialogListener).show();
                } else if (panno.getText().length() == 0 && adhar_no.getText().length() == 0) {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, "Please enter Pan Number or Aadhaar Card.", "Ok", cancelDialogListener).show();
                } else if (panno.getText().length() != 0 && !panvalid(panno.getText().toString())) {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, "PAN Number should be in this format i.e. AAAPL1234C", "Ok", cancelDialogListener).show();
                } else if (adhar_no.getText().length() != 0 && adhar_no.getText().length() < 12) {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, "Please enter 12 digits Aadhaar Card Number.", "Ok", cancelDialogListener).show();
                } else if (!kac.isNetworkAvailable()) {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
                } else {
                    // The progress bar stays visible until callback hides it in onResponse or
                    // onFailure.
                    progressBar.setVisibility(View.VISIBLE);
                    switchDevice();
                }
            }
        });
    }

    /**
     * Builds a new OkHttp client on each call, with 60-second connect and read timeouts and a
     * logging interceptor set to NONE. It then points a Retrofit instance with Gson conversion at
     * the main_url string and enqueues the request, so the result arrives asynchronously in
     * callback.
     */
    private void switchDevice() {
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
        // Arguments in order: the action name, the userid extra, the dialing code joined to the
        // number (code "91" and "9876543210" give "919876543210"), the IMEI from
        // LoginActivity.getIMEI, email, PAN, Aadhaar, password and the device model.
        Call<DeviceData> call = apiService.switchdevice("update_new_device", getIntent().getExtras().getString("userid"), code.getText().toString() + mobile_no.getText().toString(), LoginActivity.getIMEI(SwitchDeviceActivity.this), email.getText().toString(), panno.getText().toString(), adhar_no.getText().toString(), password.getText().toString(), deviceName);
        call.enqueue(callback);
    }

    /**
     * Retrofit on Android runs these callbacks on the main thread, so they can change views and
     * show dialogs directly.
     */
    private retrofit2.Callback<DeviceData> callback = new retrofit2.Callback<DeviceData>() {

        @Override
        public void onResponse(Call<DeviceData> call, final Response<DeviceData> response) {
            // A non-2xx reply shows the server error message.
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());
                // The body's response field is compared as text, so "true" in any letter case
                // counts as success. Any other value shows the server's message in a plain dialog.
                if (response.body().response.equalsIgnoreCase("true")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SwitchDeviceActivity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder.setMessage(response.body().message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Intent intent = new Intent(SwitchDeviceActivity.this, TagCategoryActivity.class);
                                    intent.putExtra("mobile", mobile_no.getText().toString());
                                    intent.putExtra("userid", getIntent().getExtras().getString("userid"));
                                    // The old IMEI from the reply's data object goes out under the
                                    // key "old_emi". response is final so that this later click
                                    // handler can still read it.
                                    intent.putExtra("old_emi", response.body().data.old_imei);
                                    intent.putExtra("email", email.getText().toString());
                                    startActivity(intent);
                                }
                            });
                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                } else {
                    DialogFactory.getDialog(SwitchDeviceActivity.this, response.body().message, "Ok", cancelDialogListener).show();
                }
            } else {
                DialogFactory.getDialog(SwitchDeviceActivity.this, getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<DeviceData> call, Throwable t) {
            // Only hides the progress bar and logs the throwable, which leaves the form ready for
            // another try.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * Tests the whole string against five uppercase letters, four digits and one uppercase letter.
     * "AAAPL1234C" passes; "aaapl1234c" fails on case, and an 11-character value fails because
     * matches() needs the entire input to fit.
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

    /**
     * The toolbar's up arrow (android.R.id.home) acts like the back key. Other items are passed to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean state = false;
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            state = true;
        } else {
            state = super.onOptionsItemSelected(item);
        }
        return state;
    }

    /**
     * Shared by every validation and error dialog. Its button only dismisses the dialog and leaves
     * the form as it was.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 from the country picker is handled here. A null Intent leaves both
        // fields as they were. resultCode is not checked, so any returned extras are applied.
        if (requestCode == 100) {
            if (data != null) {
                country.setText(data.getExtras().getString("name"));
                code.setText(data.getExtras().getString("code"));
            }
        }
    }
}
