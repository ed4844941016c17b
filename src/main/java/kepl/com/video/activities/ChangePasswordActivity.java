/*
 * Lets a signed-in user replace their password. The update button runs a chain of local checks on
 * three text fields, and only when all of them pass and the network is reported available does it
 * show the spinner and call setNewPassword. That method builds a Retrofit client and sends the
 * stored user name with the old and new password. The shared callback hides the spinner and then
 * either opens the success dialog or shows the server's message. The success dialog's button
 * clears the login flag and restarts at LoginActivity with the task cleared.
 */
package kepl.com.video.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

public class ChangePasswordActivity extends AppCompatActivity {

    /**
     * The old-password field is found under the mobile_txt id in the layout. All three fields are
     * read again at click time rather than cached as strings.
     */
    EditText oldpass_txt, password_txt, confirmpass_txt;
    Button update_btn;

    /**
     * Each lookahead must succeed somewhere in the input: one lowercase letter, one uppercase
     * letter, and one of the listed symbols. The trailing .{8,16} bounds the total length because
     * validate uses matches(), which anchors to the whole string. For example "Abcdefg#" (8 chars)
     * passes, "abcdefg#" fails for lack of an uppercase letter, and any 17-character string fails
     * the length bound.
     */
    private static final String PASSWORD_PATTERN =
            "((?=.*[a-z])(?=.*[A-Z])(?=.*[*#\\-$@&!_()/?';]).{8,16})";

    /**
     * Application-wide controller, used here for UI setup, the network check, the stored user name
     * and the login flag.
     */
    KEPLApplicationController kac;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        toolbar.setTitle("CHANGE PASSWORD");
        setSupportActionBar(toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The custom title view is hidden so the toolbar's own title shows. Its typeface is still
        // borrowed for the three input fields below.
        mTitle.setVisibility(View.GONE);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        kac = (KEPLApplicationController) getApplicationContext();
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        // setupUI receives the root layout and this activity; what it installs is defined in the
        // controller.
        kac.setupUI(main_layout, this);

        oldpass_txt = (EditText) findViewById(R.id.mobile_txt);
        password_txt = (EditText) findViewById(R.id.newpass_txt);
        confirmpass_txt = (EditText) findViewById(R.id.confirm_txt);

        update_btn = (Button) findViewById(R.id.update_btn);

        oldpass_txt.setTypeface(mTitle.getTypeface());
        password_txt.setTypeface(mTitle.getTypeface());
        confirmpass_txt.setTypeface(mTitle.getTypeface());

        update_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and stop at the first failure, so the user sees one
                // dialog at a time. The order is old password, then new password (empty, under 8,
                // pattern), then confirmation (empty, under 8, mismatch). Empty is tested before
                // length so an empty field gets its own message.
                if (oldpass_txt.getText().length() == 0) {

                    DialogFactory.getDialog(ChangePasswordActivity.this, "Please enter old Password.", "Ok",
                            cancelDialogListener).show();

                } else if (oldpass_txt.getText().length() < 8) {
                    DialogFactory.getDialog(ChangePasswordActivity.this, "Old password should be Minimum 8 Characters and Maximum 16 Characters", "Ok",
                            cancelDialogListener).show();
                } else if (password_txt.getText().length() == 0) {
                    DialogFactory.getDialog(ChangePasswordActivity.this, "Please enter New Password.", "Ok",
                            cancelDialogListener).show();
                } else if (password_txt.getText().length() < 8) {
                    DialogFactory.getDialog(ChangePasswordActivity.this, "New Password should be Minimum 8 Characters and Maximum 16 Characters", "Ok",
                            cancelDialogListener).show();
                }
                else if (!validate(password_txt.getText().toString())){
                    DialogFactory.getDialog(ChangePasswordActivity.this, "Password must have at least 1 lower case letter(s)." +
                            "Password must have at least 1 upper case letter(s)." +
                            "Password must have at least 1 non-alphanumeric character(s) such as as *, -, or #.","Ok",cancelDialogListener).show();
                }
                else if (confirmpass_txt.getText().length() == 0) {
                    DialogFactory.getDialog(ChangePasswordActivity.this, "Please enter Confirm Password.", "Ok",
                            cancelDialogListener).show();
                } else if (confirmpass_txt.getText().length() < 8) {
                    DialogFactory.getDialog(ChangePasswordActivity.this, "Confirm Password should be Minimum 8 Characters and Maximum 16 Characters", "Ok",
                            cancelDialogListener).show();
                } else if (!confirmpass_txt.getText().toString().equals(password_txt.getText().toString())) {
                    DialogFactory.getDialog(ChangePasswordActivity.this, "The New password and Confirm password do not match", "Ok",
                            cancelDialogListener).show();
                } else if (kac.isNetworkAvailable()) {
                    // The spinner is shown before the asynchronous call and hidden in both
                    // callback paths.
                    progressBar.setVisibility(View.VISIBLE);
                    setNewPassword();
                }
            }
        });

    }

    /**
     * Builds a fresh OkHttp client and Retrofit instance on every press, with request logging at
     * BASIC level and 60-second connect and read timeouts. It then queues the call so the UI
     * thread is not blocked.
     */
    private void setNewPassword() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient httpClient = new OkHttpClient();
        OkHttpClient client = httpClient.newBuilder()
                .addInterceptor(logging)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        KEPLAPIS apiService =
                retrofit.create(KEPLAPIS.class);

        // The first argument names the server action. The other three are the user name held by
        // the controller and the current text of the old and new password fields.
        Call<LoginData> call = apiService.changePassword("change_password",
                kac.getusername(), oldpass_txt.getText().toString(),password_txt.getText()
                        .toString());
        call.enqueue(callback);
    }

    /**
     * Shared by every request from this screen. Retrofit on Android delivers these callbacks on
     * the main thread, so they may touch views directly.
     */
    private retrofit2.Callback<LoginData> callback = new retrofit2.Callback<LoginData>() {
        @Override
        public void onResponse(Call<LoginData> call, Response<LoginData> response) {

            // A non-2xx response shows the server error message. A body of "true" is treated as
            // success; any other value shows the server's message.
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());

                // The comparison ignores case, so "TRUE" also counts as success and opens the
                // custom dialog instead of the plain message dialog.
                if (response.body().response.equalsIgnoreCase("true")) {
                    showDialog(response.body().message);
                } else {
                    DialogFactory.getDialog(ChangePasswordActivity.this, response.body().message, "Ok",
                            cancelDialogListener).show();
                }
            } else {
                DialogFactory.getDialog(ChangePasswordActivity.this, getResources().getString(R.string.server_error_msg), "Ok",
                        cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<LoginData> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * Shared dismiss handler for every validation and error dialog on this screen.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * The toolbar's up arrow (android.R.id.home) acts as the back button; every other item goes to
     * the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean s = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            s = true;
        } else {
            s = super.onOptionsItemSelected(item);
        }
        return s;
    }

    /**
     * Inflates the custom layout into a dialog with a transparent window background, so only the
     * layout's own shape shows. The description text is fixed here.
     */
    private void showDialog(String message) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ChangePasswordActivity.this);
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.activate_dialog, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog alertDialog = dialogBuilder.create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();


        Button login_btn = (Button) dialogView.findViewById(R.id.login_btn);
        TextView desc_text = (TextView) dialogView.findViewById(R.id.radio_group);
        Button button = (Button) dialogView.findViewById(R.id.cancel_btn);

        desc_text.setText("Your password has been changed successfully");
        login_btn.setText("Login");
        login_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The login flag is cleared before navigating, so the controller reports the user
                // as signed out when the login screen starts.
                kac.setloginstatus(false);
                Intent i = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task.
                // Back from the login screen therefore cannot return here.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
                finish();

            }

        });
    }


    /**
     * Compiles the pattern on each call and reports whether the whole input matches. An empty
     * string fails because at least 8 characters are required.
     */
    public boolean validate(String password) {
        Pattern pattern;
        Matcher matcher;

        pattern = Pattern.compile(PASSWORD_PATTERN);
        matcher = pattern.matcher(password);
        return matcher.matches();

    }
}
