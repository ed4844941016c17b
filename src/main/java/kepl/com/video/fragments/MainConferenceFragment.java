/*
 * Shows conference lists in three tabs, fetches them from the server, and turns invite broadcasts
 * into join requests. A list request is sent from onStart and, once that first request has ended,
 * again on each tab selection while the network is up. A good answer is passed on in a local
 * "TAG_REFRESHS" broadcast and, on the second or third tab, followed by that tab fragment's
 * show_dialog. While the fragment is started, InviteReceiver stores each invite's details and
 * calls join_now; a positive join answer shows a dialog whose Ok opens ConferenceChatActivity with
 * those details.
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.activities.ConferenceChatActivity;
import kepl.com.video.adapters.ConferencePagerAdapter;
import kepl.com.video.models.Conference;
import kepl.com.video.models.ConferenceData;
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
 * Keeps at most one list request in flight through the call field, while join requests are not
 * tracked and may overlap.
 */
public class MainConferenceFragment  extends Fragment {

    /**
     * These five fields are filled only by InviteReceiver and read when the join dialog's Ok button
     * starts ConferenceChatActivity, so they reflect the most recent invite received.
     */
    private String conferenceId;
    private String conferenceName;
    private String onlineUsers;
    private String max_limit;
    private String type;

    /**
     * A new receiver is made and registered in each onStart, and the same reference is
     * unregistered in onStop, so every onStop must follow an onStart.
     */
    private InviteReceiver inviteReceiver;

    /**
     * This fragment's own spinner, used only by the list request; join_now drives the three tab
     * fragments' static spinners instead.
     */
    private ProgressBar progressBar;
    /**
     * Static, so it is shared by every instance. It is true from onCreate until the first list
     * request has ended, with an answer or a failure, and true again after onDestroy.
     */
    public static boolean is_first_time;

    /**
     * Set only by the tab listener, so it stays 0 until a tab is selected there, and a list answer
     * before that counts as the first tab.
     */
    private int selected_tab_position;

    /**
     * Written with each list body whose response is "true" and sent out in the broadcast; nothing
     * here reads it back.
     */
    private ConferenceData data;

    /**
     * Kept so that a newer list request or onStop can cancel the one still running.
     */
    private Call<Conference> call;

    /**
     * Set in onCreate; the tab listener, onStart and both request builders rely on it, so onCreate
     * must run before any of them.
     */
    KEPLApplicationController kac;

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_friends, container, false);

        // Tabs are added in this order, so positions 0, 1 and 2 match the checks in the list
        // callback.
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("GLOBAL"));
        tabLayout.addTab(tabLayout.newTab().setText("COMPANY"));
        tabLayout.addTab(tabLayout.newTab().setText("COURSE"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // With three pages, a limit of 3 keeps every page alive, so switching tabs does not
        // destroy and rebuild pages.
        viewPager.setOffscreenPageLimit(3);
        // The page count comes from the tab count, which is 3 here, so pages and tabs stay one to
        // one.
        final ConferencePagerAdapter adapter = new ConferencePagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // A swipe selects the matching tab, which runs onTabSelected below, so swiping and tapping
        // both lead to a fetch.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Whatever view holds focus gives the window token needed to close the soft
                // keyboard before the page changes.
                final View view = getActivity().getCurrentFocus();
                if (view != null) {
                    hiddenKeyboard(view);

                }
                viewPager.setCurrentItem(tab.getPosition());
                selected_tab_position = tab.getPosition();

                if (kac.isNetworkAvailable()) {
                    // This skips the fetch until onStart's request has ended once. Until then,
                    // switching tabs does not start a second request on top of the first one.
                    if (!is_first_time) {
                        getconference_list();
                    }
                } else {
                    // Without a network the tab still changes; only the fetch is skipped and a
                    // dialog says so.
                    DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kac = (KEPLApplicationController) getActivity().getApplicationContext();
        is_first_time = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (kac.isNetworkAvailable()) {
            // Runs on each start, so coming back to this screen reloads the list.
            getconference_list();
        } else {
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
        inviteReceiver = new InviteReceiver();

        // Invites are heard only between onStart and onStop; one sent while stopped is lost.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(inviteReceiver, new IntentFilter("INVITE_REQUEST"));

    }

    /**
     * Shared by every error dialog in this fragment; it only dismisses.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };


    /**
     * Shows the spinner, builds a fresh OkHttp client with 60-second read and connect timeouts and
     * a logging interceptor set to NONE, so it logs nothing, then enqueues the request with
     * callback, which hides the spinner.
     */
    public void getconference_list()
    {
        progressBar.setVisibility(View.VISIBLE);
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        // The base URL comes from the main_url string resource, read through the application
        // context.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();

        //creating retrofit object
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        //creating the call; one still running from an earlier tab is dropped, so that onStop
        //has a single request to cancel
        if (call != null) call.cancel();
        // The first argument names the server action; the user id, profile, name and token come
        // from the application controller.
        call = apiService.get_conference_list("get_conference_list", kac.getuserid(), kac.getprofile(), kac.getusername(), kac.getuser_token());

        //excuting the call
        call.enqueue(callback);

    }

    /**
     * The spinner is hidden on any answer or failure, and an error status or a failure is told
     * in a dialog.
     */
    private Callback<Conference> callback = new Callback<Conference>() {
        @Override
        public void onResponse(Call<Conference> call, Response<Conference> response) {
            progressBar.setVisibility(View.GONE);
            // The flag clears on any HTTP response, even when the body's response field is not
            // "true". That enables fetches on tab selection from then on.
            is_first_time = false;
            if (response.isSuccessful()) {
                // Only a response field equal to "true", in any case, counts; any other value
                // hides the spinner and does nothing more, with no dialog.
                if (response.body().response.equalsIgnoreCase("true")) {

                    data = response.body().data;

                    // The list goes out as the "DATA" extra of a local broadcast rather than being
                    // handed to the pages directly.
                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
                    Intent i = new Intent("TAG_REFRESHS");
                    i.putExtra("DATA", data);
                    lbm.sendBroadcast(i);

                    // Position 0 does nothing more; positions 1 and 2 call the static show_dialog
                    // of the company or course fragment.
                    if (selected_tab_position==0) {


                    } else if (selected_tab_position==1) {

                        CompanyConferenceFragment.show_dialog(getActivity());

                    } else if (selected_tab_position==2) {

                        CourseConferenceFragment.show_dialog(getActivity());

                    }

                }

            } else {
                // An HTTP error status gets the server error dialog, not the network one.
                DialogFactory.getDialog(getActivity(), getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<Conference> call, Throwable t) {
            // A request cancelled in onStop is sent again by onStart; one cancelled for a newer
            // request leaves the answer to that one.
            if (call.isCanceled()) return;
            progressBar.setVisibility(View.GONE);
            is_first_time = false;
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * Closes the soft keyboard for the window holding the given view.
     */
    private void hiddenKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering first stops new invites; cancelling the list call hides nothing, since its
        // onFailure returns early for a cancelled call.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(inviteReceiver);
        if (call != null) call.cancel();
    }

    /**
     * Shows all three tab spinners through static fields and sends the join request for the given
     * id and user count. The call is local, so onStop does not cancel it; the callback's isAdded
     * check covers an answer that arrives late.
     */
    public void join_now(String mongo_id,String online_users) {

        GlobalConferenceFragment.progressBar.setVisibility(View.VISIBLE);
        CompanyConferenceFragment.progressBar.setVisibility(View.VISIBLE);
        CourseConferenceFragment.progressBar.setVisibility(View.VISIBLE);

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();

        //creating retrofit object
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        //creating the call
        Call<Faq> call = apiService.join_conference("join_mongo_conference",kac.getuserid(), mongo_id, kac.getuser_token(), online_users);

        //excuting the call
        call.enqueue(joincallback);
    }

    /**
     * The three spinners are hidden before the status check, so they go away for error statuses
     * and network failures too. An answer after the user has left this screen is dropped.
     */
    private Callback<Faq> joincallback = new Callback<Faq>() {
        @Override
        public void onResponse(Call<Faq> call, Response<Faq> response) {
            if (!isAdded()) return;

            GlobalConferenceFragment.progressBar.setVisibility(View.GONE);
            CompanyConferenceFragment.progressBar.setVisibility(View.GONE);
            CourseConferenceFragment.progressBar.setVisibility(View.GONE);

            if (response.isSuccessful()) {


                // A "true" answer gets a dialog that cannot be cancelled, so the user must press
                // Ok, which opens the chat.
                if(response.body().response.equalsIgnoreCase("true")) {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    // Setting Dialog Title
                    alertDialogBuilder.setTitle("KELP");
                    // Setting Dialog Message
                    alertDialogBuilder.setMessage(response.body().message)
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    // The extras are read from the fields when Ok is pressed, so
                                    // an invite received while the dialog is open changes what is
                                    // sent.
                                    Intent intent = new Intent(getActivity(), ConferenceChatActivity.class);
                                    intent.putExtra("CONFERENCE_ID", conferenceId);
                                    intent.putExtra("ONLINE_USERS", onlineUsers);
                                    intent.putExtra("CONFERENCE_NAME", conferenceName);
                                    intent.putExtra("MAX_LIMIT", max_limit);
                                    intent.putExtra("TYPE", type);
                                    startActivity(intent);


                                }
                            });

                    // Showing Alert Message
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();

                } else {

                    // Any other response value shows the server's message in a cancelable dialog
                    // that only closes.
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
                // An HTTP error status gets the server error dialog.
                DialogFactory.getDialog(getActivity(), getResources().getString(R.string.server_error_msg), "Ok", cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<Faq> call, Throwable t) {
            if (!isAdded()) return;
            GlobalConferenceFragment.progressBar.setVisibility(View.GONE);
            CompanyConferenceFragment.progressBar.setVisibility(View.GONE);
            CourseConferenceFragment.progressBar.setVisibility(View.GONE);
            // A network failure gets the no-internet dialog, and the throwable is logged.
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
            Log.wtf("Failure is:", t.toString());
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so that the next instance's first tab selection does not fetch before
        // its own onStart request has ended.
        is_first_time = true;
    }

    /**
     * Reads five string extras, with the type under lowercase "type" while the rest use uppercase
     * keys, and stores them in the fragment's fields.
     */
    private class InviteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {

            conferenceId = intent.getExtras().getString("CONFERENCE_ID");
            conferenceName = intent.getExtras().getString("CONFERENCE_NAME");
            onlineUsers = intent.getExtras().getString("ONLINE_USERS");
            max_limit = intent.getExtras().getString("MAX_LIMIT");
            type = intent.getExtras().getString("type");

            Log.d("Reciever", conferenceId);
            // Every invite received starts a join request at once, with no check for one already
            // running.
            join_now(conferenceId,onlineUsers);



        }
    }
}
