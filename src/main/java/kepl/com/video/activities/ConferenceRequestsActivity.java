/*
 * Shows an invitation to join a conference, filled from the launching intent's extras, and lets
 * the user answer with one of three buttons. Each button hides all three and sends a request built
 * from the intent's conference, notification and friend ids plus the stored user id and token. The
 * send and block buttons go to the join-later action, and ignore goes to the join-now action. Both
 * callbacks hide the spinner; an error status or failure goes through show_retry. A join-now
 * success can open ConferenceChatActivity with the conference details from the response.
 */
package kepl.com.video.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.fragments.NotificationsFragment;
import kepl.com.video.models.JoinNowData;
import kepl.com.video.utils.DialogFactory;
import kepl.com.video.utils.RoundedTransformation;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ConferenceRequestsActivity extends AppCompatActivity {
    /**
     * Application-wide controller supplying the user id, token and user name sent with each
     * request.
     */
    KEPLApplicationController kac;
    CircleImageView user_img;
    TextView fullname_txt, user_profile_txt, user_mobile_txt, message;
    Button send_request_btn,ignore_request_btn,block_request_btn;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_requests);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        mTitle.setText("INVITE TO JOIN CONFERENCE");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        kac = (KEPLApplicationController) getApplicationContext();
        user_img = (CircleImageView) findViewById(R.id.user_profile_pic);
        fullname_txt = (TextView) findViewById(R.id.fullname);
        user_profile_txt = (TextView) findViewById(R.id.type);
        user_mobile_txt = (TextView) findViewById(R.id.user_phone_no);
        message = (TextView) findViewById(R.id.message_txt);
        send_request_btn = (Button) findViewById(R.id.sendrequest_btn);
        ignore_request_btn = (Button)findViewById(R.id.ignore_btn);
        block_request_btn = (Button)findViewById(R.id.block_btn);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // getExtras() is called on each read. Every key used here is read without a check except
        // username, which is tested with containsKey first.
        fullname_txt.setText(getIntent().getExtras().getString("fullname"));
        message.setText(getIntent().getExtras().getString("message"));
        // LinkMovementMethod makes links in the message text clickable.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        user_profile_txt.setText(getIntent().getExtras().getString("profile") + ", " + getIntent().getExtras().getString("country"));
        if(getIntent().getExtras().containsKey("username"))
            user_mobile_txt.setText(getIntent().getExtras().getString("username"));
        // An empty image URL skips loading. Otherwise Picasso loads it asynchronously, showing the
        // cover image while loading and on error, and rounds it with RoundedTransformation.
        if (getIntent().getExtras().getString("profileImage").length() != 0) {

            Picasso.with(ConferenceRequestsActivity.this).load(getIntent().getExtras().getString("profileImage")).placeholder(R.drawable.cover_pic_normal).error(R.drawable.cover_pic_normal).transform(new RoundedTransformation(5,0)).into(user_img);
        }
        send_request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three buttons are hidden before the request is sent, so one notification
                // cannot be answered twice. An error status or a failure shows them again.
                send_request_btn.setVisibility(View.GONE);
                ignore_request_btn.setVisibility(View.GONE);
                block_request_btn.setVisibility(View.GONE);
                // The three ids are read from the intent each time the button is pressed, not
                // stored in fields.
                joinlater_request(getIntent().getExtras().getString("conference_id"),getIntent().getExtras().getString("notification_id"),getIntent().getExtras().getString("friendid"));
            }



        });

        ignore_request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_request_btn.setVisibility(View.GONE);
                ignore_request_btn.setVisibility(View.GONE);
                block_request_btn.setVisibility(View.GONE);
                // This button sends the join-now action, whose callback can move on into the
                // conference chat.
                joinnow_request(getIntent().getExtras().getString("conference_id"),getIntent().getExtras().getString("notification_id"),getIntent().getExtras().getString("friendid"));
            }



        });

        block_request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_request_btn.setVisibility(View.GONE);
                ignore_request_btn.setVisibility(View.GONE);
                block_request_btn.setVisibility(View.GONE);
                joinlater_request(getIntent().getExtras().getString("conference_id"),getIntent().getExtras().getString("notification_id"),getIntent().getExtras().getString("friendid"));
            }



        });
    }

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
     * Builds a new OkHttp client and Retrofit instance for each call, with BASIC logging and
     * 60-second timeouts, then queues a join-later request. The result arrives in
     * request_callback.
     */
    private void joinlater_request(String conference_id,String notification_id,String friendid){
        progressBar.setVisibility(View.VISIBLE);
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
        // The first argument names the server action. The rest are the stored user id and token,
        // followed by the conference, notification and friend ids.
        Call<JoinNowData> call = apiService.join_later("conference_join_later",kac.getuserid(),kac.getuser_token(),conference_id,notification_id,friendid);
        call.enqueue(request_callback);

    }
    /**
     * Same client setup as joinlater_request, but it sends the join-now action with the stored
     * user name appended and reports to joinnow_request_callback.
     */
    private void joinnow_request(String conference_id,String notification_id,String friendid){
        progressBar.setVisibility(View.VISIBLE);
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
        Call<JoinNowData> call = apiService.notif_join_now("conference_join_now",kac.getuserid(),kac.getuser_token(),conference_id,notification_id,friendid,kac.getusername());
        call.enqueue(joinnow_request_callback);

    }

    /**
     * After an error status or a failure: hides the spinner, shows the three buttons again so
     * the user can answer once more, and tells why.
     */
    private void show_retry(int message) {
        progressBar.setVisibility(View.GONE);
        send_request_btn.setVisibility(View.VISIBLE);
        ignore_request_btn.setVisibility(View.VISIBLE);
        block_request_btn.setVisibility(View.VISIBLE);
        // The message parameter is a string resource id resolved here, so callers pass R.string
        // values rather than text.
        DialogFactory.getDialog(this, getResources().getString(message), "Ok", null).show();
    }
    /**
     * Handles the join-later result on the main thread.
     */
    private retrofit2.Callback<JoinNowData> request_callback = new retrofit2.Callback<JoinNowData>() {
        @Override
        public void onResponse(Call<JoinNowData> call, Response<JoinNowData> response) {
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                Log.d("hellooooo", response.body().toString());
                // Only a response value equal to "false", ignoring case, opens a dialog with the
                // server's message. Its Ok button calls
                // NotificationsFragment.lastseen_notification_list statically, then closes this
                // screen.
                if(response.body().response.equalsIgnoreCase("false")){
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConferenceRequestsActivity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    NotificationsFragment.lastseen_notification_list();
                                    finish();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            } else {
                show_retry(R.string.server_error_msg);
            }
        }

        @Override
        public void onFailure(Call<JoinNowData> call, Throwable t) {
            show_retry(R.string.internet_msg);
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * Handles the join-now result. A value of "true" can lead to the chat screen; any other value
     * shows the message and closes this screen.
     */
    private retrofit2.Callback<JoinNowData> joinnow_request_callback = new retrofit2.Callback<JoinNowData>() {
        @Override
        public void onResponse(Call<JoinNowData> call, Response<JoinNowData> response) {
            if (response.isSuccessful()) {


                progressBar.setVisibility(View.GONE);
                Log.d("hellooooo", response.body().toString());
                if (response.body().response.equalsIgnoreCase("true")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConferenceRequestsActivity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // response is captured from the enclosing onResponse. When
                                    // data is null, Ok only closes the dialog and this screen
                                    // stays open.
                                    if (response.body().data != null) {
                                        Intent intent = new Intent(ConferenceRequestsActivity.this, ConferenceChatActivity.class);
                                        // The conference id comes from this activity's intent, not
                                        // from the response, and ONLINE_USERS is passed as an
                                        // empty string.
                                        intent.putExtra("CONFERENCE_ID", getIntent().getExtras().getString("conference_id"));
                                        intent.putExtra("ONLINE_USERS", "");
                                        intent.putExtra("CONFERENCE_NAME", response.body().data.conference_name);
                                        intent.putExtra("MAX_LIMIT", response.body().data.max_limit);
                                        // Maps the server's conference type to a lower-case key,
                                        // comparing without case. "Company" gives "company",
                                        // "GLOBAL" gives "global" and "Course" gives "course"; any
                                        // other value leaves TYPE as the empty string.
                                        String type="";
                                        if(response.body().data.type_of_conf.equalsIgnoreCase("Company")){
                                            type="company";
                                        }else if(response.body().data.type_of_conf.equalsIgnoreCase("Global")){
                                            type="global";
                                        }else if(response.body().data.type_of_conf.equalsIgnoreCase("Course")) {
                                            type="course";
                                        }
                                        intent.putExtra("TYPE", type);
                                        startActivity(intent);
                                        // Finishing removes this invitation screen, so back from
                                        // the chat does not return here.
                                        finish();
                                    }
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConferenceRequestsActivity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Here Ok only closes this screen, without the
                                    // notifications-list call used in the join-later path.
                                    dialog.cancel();
                                    finish();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            } else {
                // A non-2xx status restores the buttons with the generic server error message; the
                // body is not read.
                show_retry(R.string.server_error_msg);
            }
        }


            // A network or parsing failure shows the action buttons again with a message.
            @Override
        public void onFailure(Call<JoinNowData> call, Throwable t) {
            show_retry(R.string.internet_msg);
            Log.wtf("Failure is:", t.toString());
        }
    };
}
