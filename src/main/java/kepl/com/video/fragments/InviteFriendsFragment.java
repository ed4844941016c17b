/*
 * Lets a user find another user by country dialling code plus mobile number, then send that user
 * an invite with a message. Touching the country field opens a country list screen, and its result
 * fills the country name and code. The search button checks the inputs and posts code and number
 * to the server; its callback fills the user card and keeps the found user's id in friend_id. The
 * send button posts that id with the message text, and its callback clears the form once the
 * dialog is confirmed. While the fragment is started, a local "INVITETAG_REFRESH" broadcast also
 * clears the form.
 */
package kepl.com.video.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.activities.CountryCodeActivity;
import kepl.com.video.models.InviteFriendData;
import kepl.com.video.utils.DialogFactory;
import kepl.com.video.utils.RoundedTransformation;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Fragment whose views are bound in onCreateView. The app-wide controller kac is set in onCreate,
 * which runs before onCreateView, so it is ready when the listeners created there use it.
 */
public class InviteFriendsFragment extends Fragment {
    RelativeLayout main_layout;
    KEPLApplicationController kac;
    EditText country_text,code_txt,mobile_txt;
    ImageView search_btn;
    ProgressBar progressBar;
    LinearLayout user_layout;
    CircleImageView user_img;
    TextView fullname_txt, user_profile_txt, user_mobile_txt;
    EditText message_txt;
    Button send_request_btn;
    /**
     * Id of the user found by the last successful search. It is set only in the search callback
     * and read only by send_friend_request, and it is null until a search succeeds.
     */
    String friend_id;

    /**
     * Created anew in each onStart and unregistered in onStop, so it is registered only while the
     * fragment is started.
     */
    MyReceiver receiver;

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Onstop", "Log displayed");
        mobile_txt.clearFocus();
        // Unregisters the receiver from the matching onStart, so each start and stop cycle adds
        // and removes exactly one registration.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite_friends, container, false);
        main_layout = (RelativeLayout) view.findViewById(R.id.main_layout);
        country_text = (EditText) view.findViewById(R.id.country_txt);
        code_txt = (EditText) view.findViewById(R.id.code_txt);
        mobile_txt = (EditText) view.findViewById(R.id.mobile_txt);
        search_btn = (ImageView) view.findViewById(R.id.search_img);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        user_layout = (LinearLayout) view.findViewById(R.id.user_layout);
        user_img = (CircleImageView) view.findViewById(R.id.user_profile_pic);
        fullname_txt = (TextView) view.findViewById(R.id.fullname);
        user_profile_txt = (TextView) view.findViewById(R.id.type);
        user_mobile_txt = (TextView) view.findViewById(R.id.user_phone_no);
        message_txt = (EditText)view.findViewById(R.id.message_txt);
        send_request_btn = (Button)view.findViewById(R.id.sendrequest_btn);

        // These three calls let the message box scroll its own text vertically when the text is
        // taller than the box.
        message_txt.setScroller(new Scroller(getActivity()));
        message_txt.setVerticalScrollBarEnabled(true);
        message_txt.setMovementMethod(new ScrollingMovementMethod());
        kac.setupUI(main_layout,getActivity());
        mobile_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile_txt.setCursorVisible(true);
            }
        });
        // TYPE_NULL keeps the soft keyboard from typing here, so the country field is filled only
        // from the country list result.
        country_text.setInputType(InputType.TYPE_NULL);
        country_text.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // A touch-down starts CountryCodeActivity with request code 100, which
                    // onActivityResult matches. Returning false leaves the touch to the field's
                    // normal handling.
                    case MotionEvent.ACTION_DOWN:
                        country_text.setInputType(InputType.TYPE_NULL);
                        Intent intent = new Intent(getActivity(), CountryCodeActivity.class);
                        startActivityForResult(intent, 100);
                        break;
                }
                return false;
            }
        });
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and only the first one that fails shows a dialog. For
                // example, an empty country with a 5-digit number reports only the country. The
                // length bounds are inclusive: 10 to 15 characters pass, 9 gets the "less than 10"
                // dialog and 16 the "greater than 15" one.
                if (country_text.getText().length() == 0) {
                    DialogFactory.getDialog(getActivity(),
                            "Please select Country Name" , "Ok",
                            cancelDialogListener).show();
                }
                else if (mobile_txt.getText().length() == 0) {
                    DialogFactory.getDialog(getActivity(),
                            "Please enter Mobile Number" , "Ok",
                            cancelDialogListener).show();
                }
                else if (mobile_txt.getText().length() > 15) {
                    DialogFactory.getDialog(getActivity(),
                            "Mobile number should not be greater than 15 digits." , "Ok",
                            cancelDialogListener).show();
                }

                else if (mobile_txt.getText().length() < 10) {
                    DialogFactory.getDialog(getActivity(),
                            "Mobile number should not be less than 10 digits." , "Ok",
                            cancelDialogListener).show();
                }
                else if (!kac.isNetworkAvailable()) {

                    DialogFactory.getDialog(getActivity(),
                            getResources().getString(R.string.internet_msg), "Ok",
                            cancelDialogListener).show();
                }
                else {
                    // The progress bar is hidden again in the callback, on any reply or failure.
                    progressBar.setVisibility(View.VISIBLE);
                    kac.setupUI(v, getActivity());
                    // The call is queued asynchronously, so the button reset below runs at once,
                    // before any reply arrives. The callback may then disable the button again if
                    // the found user already has a request sent.
                    invitefriends();
                    // Reset the send button for the new search
                    send_request_btn.setText("Send Request");
                    send_request_btn.setEnabled(true);
                    send_request_btn.setBackground(getResources().getDrawable(R.drawable.yellowcorner_radius));
                    message_txt.setEnabled(true);
                }
            }
        });

        send_request_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the network is checked here; the request uses whatever friend_id the last
                // successful search stored.
                if (!kac.isNetworkAvailable()) {

                    DialogFactory.getDialog(getActivity(),
                            getResources().getString(R.string.internet_msg), "Ok",
                            cancelDialogListener).show();
                }else {
                    progressBar.setVisibility(View.VISIBLE);
                    send_friend_request();
                }
            }
        });

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is cast to KEPLApplicationController, so this works only when
        // the app's Application class is that type.
        kac = (KEPLApplicationController) getActivity().getApplicationContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the one used when the country field is touched. A null intent,
        // as when the list is closed without a result, leaves both fields as they were. The result
        // code is not checked, so any returned intent with extras is applied.
        if (requestCode == 100 && data != null) {
            country_text.setText(data.getExtras().getString("name"));
            code_txt.setText(data.getExtras().getString("code"));
        }
    }
    private void send_friend_request(){
        // Each call builds a new client and Retrofit instance. BODY level logs full request and
        // response bodies, and connect and read each time out after 60 seconds. The base URL comes
        // from the main_url string resource.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60,TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        // Posts the action name, the current user's id, the found friend_id, the type "invite",
        // the message box text and the user's token.
        Call<InviteFriendData> call = apiService.send_friend_request("friend_request_status_update",
                kac.getuserid(), friend_id,"invite",
                message_txt.getText().toString(), kac.getuser_token());
        call.enqueue(request_callback);
    }
    /**
     * This handles the reply to a friend request. A "false" response shows the server's message,
     * and a reply that is not successful a general one. A reply that arrives after the user has
     * left the screen is dropped.
     */
    private Callback<InviteFriendData> request_callback = new Callback<InviteFriendData>() {
        @Override
        public void onResponse(Call<InviteFriendData> call, final Response<InviteFriendData> response) {
            // getResources and getActivity need an attached fragment, which is why the check comes
            // before any view or dialog work.
            if (!isAdded()) {
                return;
            }
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                Log.d("hellooooo", response.body().toString());
                // The response field is compared with "true" ignoring case. Any other value, such
                // as "false", goes to the else branch and shows the server's own message.
                if (response.body().response.equalsIgnoreCase("true")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            getActivity());

                    // set title
                    alertDialogBuilder.setTitle("KELP");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setCancelable(false)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                // Clearing the inputs and hiding the card, while the button stays
                                // disabled as "Request Sent", stops a second invite from this form
                                // until a new search resets the button.
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                    country_text.setText("");
                                    code_txt.setText("");
                                    mobile_txt.setText("");
                                    user_layout.setVisibility(View.GONE);
                                    send_request_btn.setText("Request Sent");
                                    send_request_btn.setEnabled(false);
                                    send_request_btn.setBackground(getResources().getDrawable(R.drawable.disableyellowcorner_radius));
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                } else {
                    DialogFactory.getDialog(getActivity(), response.body().message, "Ok",
                            cancelDialogListener).show();
                }
            } else {
                // Reached for a reply with a non-success HTTP status. The progress bar is hidden
                // and a general server error is shown instead of the body's message.
                progressBar.setVisibility(View.GONE);
                DialogFactory.getDialog(getActivity(), getResources().getString(R.string.server_error_msg), "Ok",
                        cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<InviteFriendData> call, Throwable t) {
            // On a network failure the progress bar is hidden and the error is only logged; no
            // dialog is shown.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:",t.toString());
        }
    };
    private void invitefriends() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient okHttpClient = new OkHttpClient();
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60,TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        // The number is sent as the code text followed directly by the mobile text. For example,
        // code "+1" and number "5551234567" give "+15551234567".
        Call<InviteFriendData> call = apiService.invite_friends("invite_friend",kac.getuserid(),code_txt.getText().toString()+mobile_txt.getText().toString(), kac.getuser_token());
        call.enqueue(callback);
    }

    private Callback<InviteFriendData> callback = new Callback<InviteFriendData>() {
        @Override
        public void onResponse(Call<InviteFriendData> call, final Response<InviteFriendData> response) {
            // A reply that arrives after the user has left the screen is dropped.
            if (!isAdded()) {
                return;
            }
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                Log.d("hellooooo", response.body().toString());
                if (response.body().response.equalsIgnoreCase("true")) {
                    // If the found user's request_type is "request_sent", the button and message
                    // box are disabled so no second request goes out. Otherwise they stay enabled,
                    // as the search click left them.
                    if(response.body().data.get(0).request_type.equalsIgnoreCase("request_sent")){
                        send_request_btn.setText("Request Sent");
                        send_request_btn.setEnabled(false);
                        send_request_btn.setBackground(getResources().getDrawable(R.drawable.disableyellowcorner_radius));
                        message_txt.setEnabled(false);
                    }
                    user_layout.setVisibility(View.VISIBLE);
                    // Every card field and friend_id is read from the first entry of the reply's
                    // data list.
                    fullname_txt.setText(response.body().data.get(0).fullname);
                    user_profile_txt.setText(response.body().data.get(0).profile+", "+
                            response.body().data.get(0).country);
                    user_mobile_txt.setText(response.body().data.get(0).username);
                    // The server's message is turned from HTML into text and placed in the
                    // editable box. Unless the user edits it, this is the text send_friend_request
                    // posts.
                    message_txt.setText(Html.fromHtml(response.body().data.get(0).message));
                    friend_id = response.body().data.get(0).id;
                    // The image is loaded only when its URL is non-empty. The placeholder shows
                    // while loading and also on error.
                    if (response.body().data.get(0).profileImage.length() != 0) {
                        Picasso.with(getActivity())
                                .load(response.body().data.get(0).profileImage)
                                .placeholder(R.drawable.cover_pic_normal)
                                .error(R.drawable.cover_pic_normal)
                                .transform(new RoundedTransformation(5, 0))
                                .into(user_img);
                    }
                } else {
                    // A reply other than "true" hides the card, so details from an earlier search
                    // are not left showing, and a dialog shows the server's message.
                    user_layout.setVisibility(View.GONE);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            getActivity());

                    // set title
                    alertDialogBuilder.setTitle("KELP");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setCancelable(false)
                            .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
            } else {
                // A non-success HTTP status hides the progress bar and shows the general server
                // error dialog.
                progressBar.setVisibility(View.GONE);
                DialogFactory.getDialog(getActivity(), getResources().getString(R.string.server_error_msg), "Ok",
                        cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<InviteFriendData> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:",t.toString());
        }
    };
    /**
     * Clears the search inputs and hides the card. The send button's state and friend_id are left
     * as they are.
     */
    public void refresh(){
        country_text.setText("");
        code_txt.setText("");
        mobile_txt.setText("");
        user_layout.setVisibility(View.GONE);
    }
    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is registered each time for the "INVITETAG_REFRESH" action. Any local
        // broadcast with that action calls refresh.
        receiver = new MyReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("INVITETAG_REFRESH"));
    }
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs refresh directly from the broadcast, so the form is cleared without a new
            // search.
            refresh();
        }
    }
    /**
     * Shared by every DialogFactory dialog here, its click only dismisses the dialog and changes
     * no fragment state.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

}
