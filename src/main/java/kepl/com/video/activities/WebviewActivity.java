/*
 * Loads one HTML page from the server and shows it in a WebView under a toolbar title. Both the
 * title and the page asked for come from the starting intent's extras, "header" and "type". These
 * must be present, since getExtras() is dereferenced directly. When kac reports a network,
 * sendPage enqueues the getfaq call and callback writes the returned HTML into the WebView;
 * otherwise only a dialog is shown.
 */
package kepl.com.video.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.models.Faq;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shows the server's page for the "type" extra (terms_and_Condition, get_benefits,
 * know_more_on_how_to_score), titled with the "header" extra.
 */
public class WebviewActivity extends AppCompatActivity {
    KEPLApplicationController kac;
    ProgressBar progressBar;
    WebView webView;
    /**
     * Shared by every dialog here; OK only dismisses, leaving the user on this screen.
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
        setContentView(R.layout.activity_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        // The stock title is blanked so that only the custom toolbar_title text shows.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText(getIntent().getExtras().getString("header"));
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        kac = (KEPLApplicationController) getApplicationContext();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webview);
        if (kac.isNetworkAvailable()) {
            // The spinner is shown here, before sendPage, because sendPage itself does not touch
            // it.
            progressBar.setVisibility(View.VISIBLE);
            sendPage();
        } else {
            DialogFactory.getDialog(this, getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
    }

    private void sendPage() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // Level.BODY logs the headers and full bodies of each request and reply to logcat.
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient();
        // newBuilder derives a client from the plain one, adding the logger and 60-second connect
        // and read timeouts.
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

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        // The type extra is sent as the server action, so it selects which page comes back.
        Call<Faq> call = apiService.getfaq(getIntent().getExtras().getString("type"));
        call.enqueue(callback);
    }

    private Callback<Faq> callback = new Callback<Faq>() {
        @Override
        public void onResponse(Call<Faq> call, Response<Faq> response) {
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                if (response.body().response.equalsIgnoreCase("true")) {
                    // With a null base URL the page loads under about:blank, so relative links in
                    // it have nothing to resolve against; the content is read as UTF-8 HTML.
                    webView.loadDataWithBaseURL(null, response.body().data, "text/html", "utf-8", null);
                } else {
                    // A false flag shows the server's message in a dialog, and the WebView stays
                    // blank.
                    DialogFactory.getDialog(WebviewActivity.this, response.body().message, "Ok", cancelDialogListener).show();
                }
            }
        }

        @Override
        public void onFailure(Call<Faq> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow enabled in onCreate; returning true marks
        // the click as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
