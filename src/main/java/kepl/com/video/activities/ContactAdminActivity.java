/*
 * Lets a user send a free-text message to an administrator. The send button checks that the
 * message is not empty and that the network is up, then shows progress and calls contactAdmin.
 * That method posts the message along with the device id from ForgotActivity.getIMEI and the
 * "mobile" intent extra. The callback shows the server's message, and on success its OK button
 * returns to NavigationActivity and closes this screen.
 */
package kepl.com.video.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.models.OfflineData;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ContactAdminActivity extends AppCompatActivity {
    Button sendrequest_btn;
    EditText admin_txt;
    ProgressBar progressBar;
    ImageView back_btn;
    /**
     * Application object cast to the app's controller; used for UI setup and the connectivity
     * check.
     */
    KEPLApplicationController kac;
    /**
     * Only dismisses the dialog; shared by the validation, error and server-message dialogs.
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
        setContentView(R.layout.activity_contact_admin);
        sendrequest_btn = (Button) findViewById(R.id.senmobile_btn);
        admin_txt = (EditText) findViewById(R.id.admindesc_txt);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        kac = (KEPLApplicationController) getApplicationContext();
        RelativeLayout main_layout = (RelativeLayout) findViewById(R.id.main_layout);
        kac.setupUI(main_layout, ContactAdminActivity.this);
        admin_txt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cursor is switched on only after the field is tapped, and nothing
                        // here turns it off again.
                        admin_txt.setCursorVisible(true);
                    }
                });
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sendrequest_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: an empty message first, then connectivity. Length is the
                // only test, so a message of spaces passes.
                if (admin_txt.getText().length() == 0) {
                    DialogFactory.getDialog(ContactAdminActivity.this, "Please enter message", "Ok", cancelDialogListener).show();
                } else if (!kac.isNetworkAvailable()) {
                    DialogFactory.getDialog(ContactAdminActivity.this, "Internet connection not available", "Ok", cancelDialogListener).show();
                } else {
                    // The bar is hidden again by either callback method, so it stays up only while
                    // the request is in flight.
                    progressBar.setVisibility(View.VISIBLE);
                    contactAdmin();

                }
            }
        });
    }

    /**
     * Same client setup as the other screens: body logging, 60-second read and connect timeouts,
     * main_url base and Gson conversion. The launching intent must carry extras with a "mobile"
     * entry, sent alongside the message text and device id under the "contact_administrator"
     * action.
     */
    private void contactAdmin() {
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
        Call<OfflineData> call = apiService.contactadmin("contact_administrator", admin_txt.getText().toString(), ForgotActivity.getIMEI(this), getIntent().getExtras().getString("mobile"));
        call.enqueue(callback);

    }

    private retrofit2.Callback<OfflineData> callback = new retrofit2.Callback<OfflineData>() {

        @Override
        public void onResponse(Call<OfflineData> call, retrofit2.Response<OfflineData> response) {

            // Hidden before branching so every HTTP response, successful or not, clears it.
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());
                // "true" (case-insensitive) brings up a confirmation dialog with the server's
                // message; any other value shows that message in a plain dialog and keeps the user
                // here to retry.
                if (response.body().response.equalsIgnoreCase("true")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            ContactAdminActivity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                            Intent intent = new Intent(getApplicationContext(),
                                                    NavigationActivity.class);

                                            // With CLEAR_TOP, an existing NavigationActivity in
                                            // the task has the screens above it closed and comes
                                            // to the front; finish also closes this screen.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                } else {
                    DialogFactory.getDialog(ContactAdminActivity.this, response.body().message, "Ok", cancelDialogListener).show();
                }

            } else {
                // Non-success HTTP statuses show the generic server error string, not the body.
                DialogFactory.getDialog(ContactAdminActivity.this, getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<OfflineData> call, Throwable t) {
            // Network or parsing failures only hide the bar and log; no dialog is shown.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };
}
