/*
 * Shows one friend-request notification, passed in through intent extras, and lets the user
 * accept, ignore or block it. onCreate fills the views from the extras and wires the three
 * buttons. Each button hides all three, then friend_request posts the chosen answer with the
 * friend id and notification id, and request_callback handles the reply. A "true" reply shows a
 * dialog whose OK refreshes the notifications list through NotificationsFragment and finishes the
 * activity. Any other outcome goes through show_buttons so the user can try again.
 */
package kepl.com.video.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import kepl.com.video.models.InviteFriendData;
import kepl.com.video.utils.DialogFactory;
import kepl.com.video.utils.RoundedTransformation;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FriendRequestsActivity extends AppCompatActivity {

    /**
     * View references are bound once in onCreate and read again later by the button listeners and
     * by request_callback when the reply arrives.
     */
    TextView fullname_txt, message, user_mobile_txt, user_profile_txt;
    CircleImageView user_img;
    Button send_request_btn, ignore_request_btn, block_request_btn;
    /**
     * Application object that supplies the signed-in user's id and token for the status-update
     * request.
     */
    KEPLApplicationController kac;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_requests);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("FRIEND REQUESTS");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // This cast only works because the application's Application class is
        // KEPLApplicationController.
        kac=((KEPLApplicationController)getApplicationContext());
        user_img=(CircleImageView) findViewById(R.id.user_profile_pic);
        fullname_txt=(TextView)findViewById(R.id.fullname);
        user_profile_txt=(TextView)findViewById(R.id.type);
        user_mobile_txt=(TextView)findViewById(R.id.user_phone_no);
        message=(TextView)findViewById(R.id.message_txt);
        send_request_btn=(Button)findViewById(R.id.sendrequest_btn);
        ignore_request_btn=(Button)findViewById(R.id.ignore_btn);
        block_request_btn=(Button)findViewById(R.id.block_btn);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        // Reads the extras fullname, message, profile, country, profileImage, notif_type, friendid
        // and notification_id; only username is checked for presence before it is read.
        fullname_txt.setText(getIntent().getExtras().getString("fullname"));
        message.setText(getIntent().getExtras().getString("message"));
        // LinkMovementMethod makes links inside the message text tappable instead of plain text.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        // Joins two extras with a comma, so profile "Student" and country "India" display as
        // "Student, India".
        user_profile_txt.setText(getIntent().getExtras().getString("profile")+", "+getIntent().getExtras().getString("country"));
        // Without a username extra, the phone/username view keeps whatever text the layout gives
        // it.
        if (getIntent().getExtras().containsKey("username")){
            user_mobile_txt.setText(getIntent().getExtras().getString("username"));
        }
        // An empty image URL skips Picasso entirely. Otherwise the cover placeholder shows while
        // loading and stays if loading fails.
        if(getIntent().getExtras().getString("profileImage").length()!=0){
            Picasso.with(this).load(getIntent().getExtras().getString("profileImage")).placeholder(R.drawable.cover_pic_normal).error(R.drawable.cover_pic_normal).
                    transform(new RoundedTransformation(5, 0)).into(user_img);
        }


        // The comparison ignores case, so "INVITE" also enables the buttons. For any other
        // notif_type the three buttons stay visible but cannot be tapped.
        if(!getIntent().getExtras().getString("notif_type").equalsIgnoreCase("invite")){

            send_request_btn.setEnabled(false);
            ignore_request_btn.setEnabled(false);
            block_request_btn.setEnabled(false);
        }

        send_request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding all three before the call stops a second tap from sending another answer
                // while the first is still in flight.
                send_request_btn.setVisibility(View.GONE);
                ignore_request_btn.setVisibility(View.GONE);
                block_request_btn.setVisibility(View.GONE);

                // "accept" is the type word sent to the server; the other two buttons send
                // "ignore" and "block" through the same method.
                friend_request("accept",getIntent().getExtras().getString("friendid"),getIntent().getExtras().getString("notification_id"));
            }
        });

        ignore_request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_request_btn.setVisibility(View.GONE);
                ignore_request_btn.setVisibility(View.GONE);
                block_request_btn.setVisibility(View.GONE);
                friend_request("ignore",getIntent().getExtras().getString("friendid"),getIntent().getExtras().getString("notification_id"));
            }
        });

        block_request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send_request_btn.setVisibility(View.GONE);
                ignore_request_btn.setVisibility(View.GONE);
                block_request_btn.setVisibility(View.GONE);
                friend_request("block",getIntent().getExtras().getString("friendid"),getIntent().getExtras().getString("notification_id"));
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow behaves exactly like Back and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A reply that was not taken (an error status, a "false" reply or a failure) brings the
     * buttons back with its message, so the user can answer again.
     */
    private retrofit2.Callback<InviteFriendData> request_callback = new retrofit2.Callback<InviteFriendData>() {
        @Override
        public void onResponse(Call<InviteFriendData> call, Response<InviteFriendData> response) {
            // A reply that arrives after the screen is gone has no window to show a dialog on.
            if (isDestroyed()) {
                return;
            }
            // isSuccessful covers HTTP 2xx only. Within it, the body's response field decides,
            // compared without regard to case.
            if (response.isSuccessful()) {

                progressBar.setVisibility(View.GONE);
                Log.d("hellooooo",""+response.body().toString());
                // The "true" path leaves the buttons hidden, because the screen is about to close.
                if (response.body().response.equalsIgnoreCase("true")) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FriendRequestsActivity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder
                            .setMessage(response.body().message)

                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        // OK calls the static
                                        // NotificationsFragment.lastseen_notification_list before
                                        // finish, so the notifications list is refreshed as this
                                        // screen closes.
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            NotificationsFragment.lastseen_notification_list();
                                            finish();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    show_buttons(response.body().message);
                }
            } else {
                // A non-2xx status never reads the body. It restores the buttons with the generic
                // server error text.
                progressBar.setVisibility(View.GONE);
                show_buttons(getResources().getString(R.string.server_error_msg));
            }
        }

        @Override
        public void onFailure(Call<InviteFriendData> call, Throwable t) {
            if (isDestroyed()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
            // Any transport failure, including a connect or read lasting past the 60-second
            // timeouts, is reported with the internet message.
            show_buttons(getResources().getString(R.string.internet_msg));
        }
    };

    /** Brings back the buttons that a tap hid and shows why the answer was not taken. */
    private void show_buttons(String msg) {
        send_request_btn.setVisibility(View.VISIBLE);
        ignore_request_btn.setVisibility(View.VISIBLE);
        block_request_btn.setVisibility(View.VISIBLE);
        DialogFactory.getDialog(this, msg, "Ok", null).show();
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on every call. The request sends the action
     * name, the user id, friendid, type, an empty string, the user token and notification_id, in
     * that order.
     */
    private void friend_request(String type,String friendid,String notification_id) {
        progressBar.setVisibility(View.VISIBLE);
        OkHttpClient okHttpClient = null;

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // the request carries the user token, so it is not logged
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        okHttpClient = new OkHttpClient();
        okHttpClient = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        Call<InviteFriendData> call = apiService.notificationsend_friend_request("friend_request_status_update", kac.getuserid(), friendid,type,"", kac.getuser_token(),notification_id);
        // enqueue returns at once. request_callback later receives the result on the main thread,
        // which is where Retrofit delivers callbacks on Android.
        call.enqueue(request_callback);
    }
}
