/*
 * Shows the congratulations screen after a quiz or video. On creation it checks the network and,
 * if online, sends one congratulation request picked by the "type" intent extra. The callback
 * copies the returned header, title and subtitle into the three text views. The continue button
 * closes this screen, and for every type except "fromvideo" it also closes the quiz screen held in
 * QuizActivity.activity. The application controller kac supplies the network check, user token and
 * user id for the request.
 */
package kepl.com.video.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.models.Congrats;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CongratulationsActivity extends AppCompatActivity {
    /**
     * Application object cast to the app's controller; it is read for connectivity and for the
     * user token and id sent with each request.
     */
    KEPLApplicationController kac;
    ProgressBar progressBar;
    TextView points_txt,awesome_txt,header_txt;
    Button continue_btn;
    /**
     * Only dismisses the dialog; used for the offline notice shown from onCreate.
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
        setContentView(R.layout.activity_congratulations);
        kac = (KEPLApplicationController) getApplicationContext();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        points_txt = (TextView) findViewById(R.id.points_txt);
        continue_btn = (Button) findViewById(R.id.continue_btn);
        awesome_txt = (TextView) findViewById(R.id.awsome_txt);
        header_txt = (TextView) findViewById(R.id.con_header);
        // The request goes out only when online; otherwise the dialog appears, the text views keep
        // their layout text, and the continue button still works.
        if (kac.isNetworkAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            sendData();
        } else {
            DialogFactory.getDialog(CongratulationsActivity.this, getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
        continue_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The launching intent must carry a "type" extra, compared ignoring case; for
                // "fromcourse", "fromchapter" or any value other than "fromvideo",
                // QuizActivity.activity must hold a live quiz screen, since it is finished along
                // with this one.
                if(getIntent().getExtras().getString("type").equalsIgnoreCase("fromvideo")){
                    finish();
                }else {
                    QuizActivity.activity.finish();
                    finish();
                }

            }
        });
    }
    /**
     * Builds a fresh OkHttp client with full body logging and 60-second read and connect timeouts,
     * then a Retrofit instance on the main_url string with Gson conversion, for this single call.
     */
    private void sendData() {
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
        // "fromcourse" sends the course_id extra; "fromchapter" and "frommodule" both use
        // chaptercongo with only the token, differing in action name; any other type, "fromvideo"
        // included, sends the video quiz action with the coures_id, module_id, video_id, with_quiz
        // and chap_id extras, each null if absent.
        Call<Congrats> call = null;
        if(getIntent().getExtras().getString("type").equalsIgnoreCase("fromcourse")) {
            call = apiService.coursecongo("course_quiz_congratulation", kac.getuser_token(), kac.getuserid(), getIntent().getExtras().getString("course_id"));
        }else if(getIntent().getExtras().getString("type").equalsIgnoreCase("fromchapter")) {
            call = apiService.chaptercongo("course_mod_chap_quiz_congratulation", kac.getuser_token());
        }else if(getIntent().getExtras().getString("type").equalsIgnoreCase("frommodule")) {
            call = apiService.chaptercongo("course_module_quiz_congratulation", kac.getuser_token());
        }
        else {
            call = apiService.congratulations("video_quiz_congratulation", kac.getuser_token(), kac.getuserid(), getIntent().getExtras().getString("coures_id"), getIntent().getExtras().getString("module_id"), getIntent().getExtras().getString("video_id"),getIntent().getExtras().getString("with_quiz"),
                    getIntent().getExtras().getString("chap_id"));
        }
        // Runs asynchronously; results reach the callback field below.
        call.enqueue(callback);

    }

    private retrofit2.Callback<Congrats> callback = new retrofit2.Callback<Congrats>() {

        @Override
        public void onResponse(Call<Congrats> call, retrofit2.Response<Congrats> response) {

            // Only a successful HTTP status hides the progress bar in this branch; other statuses
            // leave the screen as it is.
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                Log.d("hellooooo", response.body().toString());
                // A response value other than "true" (case-insensitive) leaves the three text
                // views unchanged.
                if (response.body().response.equalsIgnoreCase("true")) {
                    points_txt.setText(response.body().data.subtitle);
                    awesome_txt.setText(response.body().data.title);
                    header_txt.setText(response.body().data.header);

                }

            }
        }

        @Override
        public void onFailure(Call<Congrats> call, Throwable t) {
            // A transport failure hides the progress bar and is only logged; the user sees no
            // message.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

}
