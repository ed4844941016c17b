/*
 * Lets the user pick between two account types by tapping one of two images. When the network is
 * available, each tap shows a progress bar and sends "I" or "A", together with the stored user
 * token and id, through an asynchronous Retrofit call. A single shared callback hides the progress
 * bar whatever the outcome. When the response field reads "true", the callback stores the returned
 * profile in the application controller and shows the server message in a dialog. Otherwise it
 * shows a dialog that can only be dismissed.
 */
package kepl.com.video.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserTypeActivity extends AppCompatActivity {
    ImageView investor, advisor, back_btn;
    /**
     * Application controller: supplies the network check, user token and id, and stores the
     * returned profile.
     */
    KEPLApplicationController kac;
    ProgressBar progressBar;
    TextView usertop_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_type);
        investor = (ImageView) findViewById(R.id.logo);
        advisor = (ImageView) findViewById(R.id.advisor);
        // The cast throws ClassCastException unless the app's application object is a
        // KEPLApplicationController.
        kac = (KEPLApplicationController) getApplicationContext();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        usertop_txt = (TextView) findViewById(R.id.top_txt);
        // The back button and heading are shown only when the intent carries a "fromprofile"
        // extra. Otherwise they keep the visibility set in the layout.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("fromprofile")) {
                back_btn.setVisibility(View.VISIBLE);
                usertop_txt.setVisibility(View.VISIBLE);
            }
        }
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        investor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network the tap does nothing: no request, no message, and the progress
                // bar stays hidden.
                if (kac.isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                    senduserType("I");
                }
            }
        });
        advisor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kac.isNetworkAvailable()) {
                    progressBar.setVisibility(View.VISIBLE);
                    senduserType("A");
                }
            }
        });
    }

    /**
     * Builds a new OkHttpClient and Retrofit instance on every call. The base URL comes from the
     * main_url string resource. The result arrives later in callback.
     */
    private void senduserType(String type) {   /// send user type value to server
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs the full request and response bodies.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient();
        // newBuilder starts from the default client's settings and adds the logger and 60-second
        // connect and read limits.
        okHttpClient = okHttpClient.newBuilder().addInterceptor(interceptor).readTimeout(60, TimeUnit.SECONDS).connectTimeout(60, TimeUnit.SECONDS).build();

        final Retrofit retrofit = new Retrofit.Builder().baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create()).client(okHttpClient)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        // The first argument is the fixed action name "advisor_or_investor", and type is "I" for
        // the first image or "A" for the second. Each further tap while a request is pending sends
        // another request.
        Call<LoginData> call = apiService.advisor("advisor_or_investor", kac.getuser_token(), kac.getuserid(), type);
        // enqueue returns at once; the progress bar stays visible until onResponse or onFailure
        // hides it.
        call.enqueue(callback);
    }

    /**
     * Runs on the main thread after the request, so it may touch views directly. A non-successful
     * HTTP response shows the server error message.
     */
    private retrofit2.Callback<LoginData> callback = new retrofit2.Callback<LoginData>() {
        @Override
        public void onResponse(Call<LoginData> call, retrofit2.Response<LoginData> response) {
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                Log.d("hellooooo", response.body().toString());
                // The check ignores case, so "TRUE" also counts as success. Any other value shows
                // the server message through DialogFactory.
                if (response.body().response.equalsIgnoreCase("true")) {
                        // The profile is stored before the dialog opens, so it is saved even if
                        // the user never taps Ok.
                        kac.setprofile(response.body().data.login_profile);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UserTypeActivity.this);
                        alertDialogBuilder.setTitle("KELP");
                        alertDialogBuilder
                                .setMessage(response.body().message)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        // On Ok: with a "fromprofile" extra the screen closes.
                                        // With no extras at all, PhotoActivity starts. With other
                                        // extras, only the dialog closes.
                                        if(getIntent().getExtras() != null){
                                            if(getIntent().getExtras().containsKey("fromprofile")){
                                                finish();
                                            }
                                        }else{
                                            Intent intent = new Intent(UserTypeActivity.this,PhotoActivity.class);
                                            startActivity(intent);
                                            // Replaces the default transition with the new screen
                                            // sliding in from the right.
                                            overridePendingTransition(R.anim.slide_in_right,  R.anim.slide_out_left);
                                        }
                                    }
                                });
                        AlertDialog alertDialog= alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        DialogFactory.getDialog(UserTypeActivity.this, response.body().message, "Ok", cancelDialogListener).show();
                    }
                } else {
                    DialogFactory.getDialog(UserTypeActivity.this, getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
                }
            }
            @Override
            public void onFailure(Call<LoginData> call, Throwable t) {
                // A failure, such as a timeout or lost connection, is only logged. The user sees
                // the progress bar vanish and no dialog.
                progressBar.setVisibility(View.GONE);
                Log.wtf("Failure is:", t.toString());
            }
        };

        /**
         * Shared by both error dialogs; it only closes the dialog.
         */
        public android.content.DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
}
