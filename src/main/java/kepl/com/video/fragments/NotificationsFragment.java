/*
 * Shows the user's notification list and clears the unread count kept by NavigationActivity.
 * onCreateView sends a "set_last_seen_notification_time" request, and a "true" answer sets
 * NavigationActivity.NOTIFICATIONCOUNT to "0" and refreshes its adapter. onStart sends a
 * "friend_request_notification" request through the same API method and fills the RecyclerView
 * from the answer. Both requests show and hide the one static spinner, so whichever ends first
 * hides it. onCreate must run first, since it sets the static kac both requests use.
 */
package kepl.com.video.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.adapters.NotificationListAdapter;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.models.NotificationData;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NotificationsFragment extends Fragment {

    /**
     * Replaced with a new adapter on every successful list answer.
     */
    NotificationListAdapter adapter;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Overwritten by each onCreateView, so the static callback acts on the spinner of the most
     * recently created view.
     */
    static ProgressBar progressBar;
    /**
     * Set in onCreate; static so the static last-seen method and its callback can reach it.
     */
    static KEPLApplicationController kac;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // The last-seen update is sent each time the view is created, before onStart sends the
        // list request.
        if (kac.isNetworkAvailable()) {
            lastseen_notification_list();
        } else {
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (kac.isNetworkAvailable()) {
            // Runs on each start, so coming back to this screen reloads the list.
            notification_list();
        } else {
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kac = (KEPLApplicationController) getActivity().getApplicationContext();
    }

    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Builds a fresh client with 60-second timeouts and a logging interceptor set to NONE, shows
     * the spinner, and enqueues the list request with callback.
     */
    private void notification_list() {

        progressBar.setVisibility(View.VISIBLE);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();

        //creating retrofit object
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        //creating the call
        Call<NotificationData> call = apiService.notification_list("friend_request_notification", kac.getuserid(),kac.getuser_token());

        //excuting the call
        call.enqueue(callback);
    }

    private Callback<NotificationData> callback = new Callback<NotificationData>() {
        @Override
        public void onResponse(Call<NotificationData> call, Response<NotificationData> response) {
            // A list that arrives after the user has left the screen has no activity to show it.
            if (!isAdded()) {
                return;
            }
            // The spinner is hidden in both the success and the error status branches.
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                if (response.body().response.equalsIgnoreCase("true")) {

                    // The listener's method body is empty, so button taps inside list items do
                    // nothing here.
                    adapter = new NotificationListAdapter(response.body().data, getActivity(), new NotificationListAdapter.ListAdapterListener() {
                        @Override
                        public void onClickAtOKButton(String friend_user_id, String id,String request_type) {

                        }

                    });
                    // A new LinearLayoutManager is set on each successful answer, together with
                    // the new adapter.
                    mRecyclerView.setHasFixedSize(true);
                    mRecyclerView.setAdapter(adapter);
                    mLayoutManager = new LinearLayoutManager(getActivity());
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    Log.d("hellooooo", response.body().toString());



                } else {

                    // Clearing the adapter empties the list before the server's message is shown.
                    mRecyclerView.setAdapter(null);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // Setting Dialog Title
                    alertDialogBuilder.setTitle("KELP");
                    // Setting Dialog Message
                    alertDialogBuilder.setMessage(response.body().message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                }
                            });

                    // Showing Alert Message
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }

            } else {
                progressBar.setVisibility(View.GONE);
                DialogFactory.getDialog(getActivity(), getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<NotificationData> call, Throwable t) {
            // A failure only hides the spinner and logs; the user gets no dialog.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };



    /**
     * This is static so it can be called without a fragment reference. It depends on
     * progressBar and kac having been set by an earlier instance.
     */
    public static void lastseen_notification_list() {

        // Uses the static spinner, so it shows whichever view was inflated last.
        progressBar.setVisibility(View.VISIBLE);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        // The base URL is read through kac because a static method has no fragment resources to
        // call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();

        //creating retrofit object
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        //creating the call
        Call<NotificationData> call = apiService.notification_list("set_last_seen_notification_time", kac.getuserid(), kac.getuser_token());

        //excuting the call
        call.enqueue(lastseen_notificatiocallback);
    }

    /**
     * Being static, it touches only static state: the shared spinner and NavigationActivity's
     * static count and adapter.
     */
    private static Callback<NotificationData> lastseen_notificatiocallback = new Callback<NotificationData>() {
        @Override
        public void onResponse(Call<NotificationData> call, Response<NotificationData> response) {
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                // Only a "true" answer resets the count; an error status or any other value leaves
                // it unchanged, with no dialog.
                if (response.body().response.equalsIgnoreCase("true")) {

                    // The count is kept as a string, so it is reset with "0", and the adapter is
                    // told to redraw it.
                    NavigationActivity.NOTIFICATIONCOUNT = "0";
                    NavigationActivity.mAdapter.notifyDataSetChanged();
                    Log.d("hellooooo", response.body().toString());
                }
            }
        }

        @Override
        public void onFailure(Call<NotificationData> call, Throwable t) {
            // A failure hides the spinner and logs, leaving the unread count as it was.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };

}
