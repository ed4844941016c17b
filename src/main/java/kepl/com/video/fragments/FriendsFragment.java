/*
 * Loads a list of users for the current user and lets them act on one row at a time. list_request
 * picks the list the server returns and user_action the action each row's button sends. A subclass
 * changes only these two fields in its constructor. The list reloads on onStart, on every edit of
 * the search box and on each "INVITETAG_REFRESH" broadcast, received only between onStart and
 * onStop. A successful row action sends that broadcast itself, so this tab reloads as well.
 */
package kepl.com.video.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.models.FriendsList;
import kepl.com.video.models.InviteFriendData;
import kepl.com.video.models.UserData;
import kepl.com.video.utils.CircleTransform;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Tab 0 of MY FRIENDS: the friends list with its search; a row's button blocks the friend.
 * BlockedFriendsFragment is the same screen over the blocked list. A change sends the
 * "INVITETAG_REFRESH" broadcast, on which every tab refreshes.
 */
public class FriendsFragment extends Fragment {
    /**
     * Application object cast in onCreate; supplies the network check and the user id and token
     * sent with each request.
     */
    KEPLApplicationController kac;
    EditText search_txt;
    ProgressBar progressBar;
    RecyclerView list;
    TextView empty_txt;
    MyReceiver receiver;
    /**
     * Server action naming the list to fetch; a subclass constructor overrides it before onCreate
     * runs.
     */
    String list_request = "get_friends_list";
    /**
     * Action sent for a row and, upper-cased, the text of each row's button.
     */
    String user_action = "block";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        kac = (KEPLApplicationController) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends, container, false);
        search_txt = (EditText) view.findViewById(R.id.search_txt);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        list = (RecyclerView) view.findViewById(R.id.list);
        empty_txt = (TextView) view.findViewById(R.id.empty_txt);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        search_txt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to the search box, each typed character and a clear included, sends
                // a fresh request with the current text; whichever reply arrives last sets the
                // adapter.
                get_friends_list();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver on each start; onStop unregisters this same instance, so registrations
        // stay balanced.
        receiver = new MyReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("INVITETAG_REFRESH"));
        // Loading on every start also covers broadcasts missed while the fragment was stopped.
        get_friends_list();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Broadcasts sent while stopped are not received.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Builds a new OkHttp client and Retrofit instance on every call; the NONE level logs nothing
     * and both timeouts are 60 seconds.
     */
    private KEPLAPIS api() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        return retrofit.create(KEPLAPIS.class);
    }

    public void get_friends_list() {
        // Without network nothing is sent and the rows already shown stay as they are.
        if (!kac.isNetworkAvailable()) {
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // The search text is sent as the filter; an empty box sends an empty string.
        Call<FriendsList> call = api().get_friends_list(list_request, kac.getuserid(), search_txt.getText().toString(), kac.getuser_token());
        call.enqueue(callback);
    }

    private Callback<FriendsList> callback = new Callback<FriendsList>() {
        @Override
        public void onResponse(Call<FriendsList> call, Response<FriendsList> response) {
            // isAdded guards the view and resource access below; a reply for a fragment no longer
            // attached, or a non-2xx status, is ignored.
            if (response.isSuccessful() && isAdded()) {
                progressBar.setVisibility(View.GONE);
                // Starts empty so that a false reply still replaces the adapter, clearing old rows
                // while the server's message shows in empty_txt.
                List<UserData> friends = new ArrayList<>();
                if (response.body().response.equalsIgnoreCase("true")) {
                    friends = response.body().data;
                    empty_txt.setVisibility(View.GONE);
                } else {
                    empty_txt.setText(response.body().message);
                    empty_txt.setVisibility(View.VISIBLE);
                }
                list.setAdapter(new FriendsListAdapter(friends));
            }
        }

        @Override
        public void onFailure(Call<FriendsList> call, Throwable t) {
            if (isAdded()) {
                progressBar.setVisibility(View.GONE);
            }
            // Logged even when detached; the rows stay as they were.
            Log.wtf("Failure is:", t.toString());
        }
    };

    /**
     * Sends user_action for one user under the friend_request_status_update server action; the
     * empty string fills the call's fifth argument.
     */
    private void friend_action(String friend_id) {
        if (!kac.isNetworkAvailable()) {
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        Call<InviteFriendData> call = api().send_friend_request("friend_request_status_update", kac.getuserid(), friend_id, user_action, "", kac.getuser_token());
        call.enqueue(action_callback);
    }

    private Callback<InviteFriendData> action_callback = new Callback<InviteFriendData>() {
        @Override
        public void onResponse(Call<InviteFriendData> call, Response<InviteFriendData> response) {
            if (response.isSuccessful() && isAdded()) {
                progressBar.setVisibility(View.GONE);
                if (response.body().response.equalsIgnoreCase("true")) {
                    // The friends and blocked tabs reload, the invite tab clears its form.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("INVITETAG_REFRESH"));
                }
                // The server's message is shown whether or not the action succeeded.
                DialogFactory.getDialog(getActivity(), response.body().message, "Ok", cancelDialogListener).show();
            }
        }

        @Override
        public void onFailure(Call<InviteFriendData> call, Throwable t) {
            if (isAdded()) {
                progressBar.setVisibility(View.GONE);
            }
            Log.wtf("Failure is:", t.toString());
        }
    };

    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads with the current search text, just as an edit of the box would.
            get_friends_list();
        }
    }

    /**
     * Declared after its uses, which is fine: field initialisers all run during construction,
     * before any dialog can be shown.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    class FriendsListAdapter extends RecyclerView.Adapter<FriendsListAdapter.ViewHolder> {
        List<UserData> objects;

        FriendsListAdapter(List<UserData> objects) {
            this.objects = objects;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.friend_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final UserData friend = objects.get(position);
            holder.friend_name.setText(friend.fullname);
            holder.friend_country.setText(friend.country);
            // For the default action "block" the button reads BLOCK.
            holder.action_btn.setText(user_action.toUpperCase());
            // Picasso crops the picture to a circle and shows ic_photo while loading and on error;
            // a row without a path sets ic_photo directly, so a recycled row never keeps another
            // user's picture.
            if (friend.profile_image_path != null && friend.profile_image_path.length() != 0) {
                Picasso.with(getActivity()).load(friend.profile_image_path).transform(new CircleTransform())
                        .placeholder(R.mipmap.ic_photo).error(R.mipmap.ic_photo).into(holder.friend_pic);
            } else {
                holder.friend_pic.setImageResource(R.mipmap.ic_photo);
            }
            holder.action_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // friend is final and captured at each binding, so the button acts on the user
                    // bound to that row at the time of the click.
                    friend_action(friend.id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return objects.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            CircleImageView friend_pic;
            TextView friend_name, friend_country, action_btn;

            ViewHolder(View itemView) {
                super(itemView);
                friend_pic = (CircleImageView) itemView.findViewById(R.id.friend_pic);
                friend_name = (TextView) itemView.findViewById(R.id.friend_name);
                friend_country = (TextView) itemView.findViewById(R.id.friend_country);
                action_btn = (TextView) itemView.findViewById(R.id.action_btn);
            }
        }
    }
}
