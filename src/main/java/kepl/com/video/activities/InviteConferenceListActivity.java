/*
 * Lists the friends who can be invited to a conference, whose type and id come from intent extras,
 * and sends invitations to the ones checked. onCreate sets up the list and the header checkbox,
 * then loads friends through invite_friends_list when the network is available.
 * friends_list_callback stores the rows in data, installs an InviteFriendsListAdapter and rebuilds
 * the menu, so the send item appears only once data has rows. Tapping that item collects the
 * checked ids into selectedIds, and send_invitation posts them joined by commas. After a send that
 * is accepted, the header checkbox is cleared and the list is loaded again.
 */
package kepl.com.video.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.adapters.InviteFriendsListAdapter;
import kepl.com.video.models.Faq;
import kepl.com.video.models.InviteFriendData;
import kepl.com.video.models.InviteFriendDetails;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InviteConferenceListActivity extends AppCompatActivity {

    RecyclerView invite_friends_list;
    /**
     * Rows from the last accepted list load. It starts empty so onCreateOptionsMenu inflates no
     * menu before the first load.
     */
    List<InviteFriendDetails> data;
    KEPLApplicationController kac;
    /**
     * Public so the list adapter can keep the header checkbox in step with the rows.
     */
    public CheckBox checkBox;
    ProgressBar progressBar;
    /**
     * Ids picked for the next send. The list is reused across sends and refilled from the adapter
     * on each menu tap.
     */
    ArrayList<String> selectedIds;
    /**
     * Null until a list load succeeds. Both the header checkbox and the menu tap check it and do
     * nothing while it is null.
     */
    InviteFriendsListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_conference_list);
        kac = ((KEPLApplicationController) getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        checkBox=(CheckBox)findViewById(R.id.header_checkbox);
        invite_friends_list = (RecyclerView) findViewById(R.id.CountryView);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorAccent));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        data=new ArrayList<>();
        ((TextView) toolbar.findViewById(R.id.toolbar_title)).setText("INVITE FRIENDS");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayoutManager llm = new LinearLayoutManager(InviteConferenceListActivity.this);
        selectedIds=new ArrayList<String>();
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        invite_friends_list.setLayoutManager(llm);
        // A null adapter leaves the list blank until friends_list_callback installs one.
        invite_friends_list.setAdapter(null);

        // With no network no request is made, so the list stays empty and the menu never appears.
        if (kac.isNetworkAvailable()) {
            invite_friends_list();
        }
        // Pushes the header's new checked state onto every row and redraws. For example, checking
        // it with 5 rows marks all 5 selected, and unchecking clears all 5.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CheckBox cb = (CheckBox) v;
                if(adapter!=null) {

                    for (int i = 0; i < adapter.objects.size(); i++) {

                        adapter.objects.get(i).setSelected(cb.isChecked());

                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });


    }
    /**
     * Handles the friend-list load. A "true" reply replaces data and the adapter. Any other reply,
     * an error status or a failure only shows a dialog, leaving data and the adapter as they were.
     */
    private retrofit2.Callback<InviteFriendData> friends_list_callback = new retrofit2.Callback<InviteFriendData>() {
        @Override
        public void onResponse(Call<InviteFriendData> call, Response<InviteFriendData> response) {
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {

                if (response.body().response.equalsIgnoreCase("true")) {

                    data=response.body().data;
                    // invalidateOptionsMenu makes onCreateOptionsMenu run again, where data.size()
                    // decides whether the send item is shown.
                    invalidateOptionsMenu();
                    adapter=new InviteFriendsListAdapter(response.body().data,InviteConferenceListActivity.this,"");
                    invite_friends_list.setAdapter(adapter);
                }else {
                    invalidateOptionsMenu();
                    // On a "false" reply the select-all checkbox is hidden and no adapter is
                    // installed. The dialog cannot be dismissed except through OK.
                    checkBox.setVisibility(View.GONE);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InviteConferenceListActivity.this);
                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            } else {
                // A non-2xx status shows the generic server error and does not touch the list.
                DialogFactory.getDialog(InviteConferenceListActivity.this, getResources().getString(R.string.server_error_msg), "Ok", null).show();
            }
        }

        @Override
        public void onFailure(Call<InviteFriendData> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            DialogFactory.getDialog(InviteConferenceListActivity.this, getResources().getString(R.string.internet_msg), "Ok", null).show();
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * Handles the invitation send. The reply is parsed as Faq and only its response and message
     * fields are read.
     */
    private retrofit2.Callback<Faq> invitation_send_callback = new retrofit2.Callback<Faq>() {
        @Override
        public void onResponse(Call<Faq> call, Response<Faq> response) {
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {

                if (response.body().response.equalsIgnoreCase("true")) {


                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InviteConferenceListActivity.this);

                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        // The dialog is not cancelable, so OK is the only way out.
                                        // That guarantees the header is unchecked and the list
                                        // reloads from the server, which installs a fresh adapter
                                        // with new selection state.
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            checkBox.setChecked(false);
                                            invite_friends_list();

                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }else {
                    // A "false" reply shows the message in a cancelable dialog and leaves both the
                    // list and the selection as they were, so the user can adjust and send again.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InviteConferenceListActivity.this);

                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder
                            .setMessage(response.body().message)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            } else {
                DialogFactory.getDialog(InviteConferenceListActivity.this, getResources().getString(R.string.server_error_msg), "Ok", null).show();
            }
        }

        @Override
        public void onFailure(Call<Faq> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            DialogFactory.getDialog(InviteConferenceListActivity.this, getResources().getString(R.string.internet_msg), "Ok", null).show();
            Log.wtf("Failure is:", t.toString());
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (item.getItemId() == R.id.profile_save) {

            if(adapter!=null) {
                // This local data holds the adapter's current rows and hides the field of the same
                // name inside this block.
                List<InviteFriendDetails> data =adapter.getFriendslist();
                // start from the current selection only, not ids kept from an earlier send
                selectedIds.clear();
                for (int i = 0; i < data.size(); i++) {

                    if(data.get(i).isSelected()) {
                        // For rows A, B and C with A and C checked, selectedIds becomes [A.id,
                        // C.id], which send_invitation sends as "A.id,C.id".
                        selectedIds.add(data.get(i).id);
                    }
                    Log.d("is selected",""+data.get(i).isSelected());
                }

                if(selectedIds.size()>0){
                    // The signed-in user's username is passed as the second-to-last identifying
                    // argument of the invite request.
                    send_invitation(kac.getusername());
                }else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(InviteConferenceListActivity.this);

                    alertDialogBuilder.setTitle("KELP");
                    alertDialogBuilder
                            .setMessage("Please select atleast one friend")
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();
                }
            }
        }
        // Both the profile_save path and unknown items fall through to the superclass; only Up
        // returns true directly.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // With no rows, whether before the first load or after an empty result, no menu items are
        // inflated.
        if(data.size()>0) {
            getMenuInflater().inflate(R.menu.invite_conference, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Public, and also called again from the success dialog of invitation_send_callback to refresh
     * the list. It reads the CONFERENCETYPE and CONFERENCEID extras on each call.
     */
    public void invite_friends_list() {
        progressBar.setVisibility(View.VISIBLE);
        OkHttpClient okHttpClient = null;

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        okHttpClient = new OkHttpClient();
        okHttpClient = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        // Builds a fresh client and Retrofit instance per request with 60-second connect and read
        // timeouts. The base URL comes from resources through the application context.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        Call<InviteFriendData> call = apiService.conference_invite_friends("get_conference_friend_list", this.kac.getuserid(), this.kac.getuser_token(),getIntent().getExtras().getString("CONFERENCETYPE"),getIntent().getExtras().getString("CONFERENCEID"));
        call.enqueue(friends_list_callback);
    }

    public void send_invitation(String username) {
        progressBar.setVisibility(View.VISIBLE);
        OkHttpClient okHttpClient = null;

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        okHttpClient = new OkHttpClient();
        okHttpClient = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(this.kac.getApplicationContext().getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();
        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        // Sends the action name, user id, token, CONFERENCEID, username, the comma-joined
        // selectedIds and the fixed type "conference_invite". TextUtils.join gives "7,12" for ids
        // ["7", "12"].
        Call<Faq> call = apiService.conference_invite("conference_friend_request_status_update", this.kac.getuserid(), this.kac.getuser_token(),getIntent().getExtras().getString("CONFERENCEID"),username, TextUtils.join(",",selectedIds),"conference_invite");
        call.enqueue(invitation_send_callback);
    }

}
