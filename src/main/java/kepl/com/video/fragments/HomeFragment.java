/*
 * Loads one list of videos from the server when the view is created and shows it through an
 * adapter that shares the fragment's list. The request goes out only if the network is available;
 * otherwise a dialog explains why nothing loaded. The callback replaces the list's contents and
 * notifies the adapter. adapternotify lets outside code redraw the same rows after the login state
 * changes.
 */
package kepl.com.video.fragments;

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

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.adapters.RandomVideoListAdapter;
import kepl.com.video.models.RandomVideoItem;
import kepl.com.video.models.RandomVideoListItem;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The home screen for guests and members: the server's videos through RandomVideoListAdapter,
 * whose footer (sign up / login) shows only while logged out.
 */
public class HomeFragment extends Fragment {

    RandomVideoListAdapter adapter;
    RecyclerView mRecyclerView;
    ProgressBar progressBar;
    KEPLApplicationController kac;
    /**
     * Shared with the adapter by reference, so the callback's clear and addAll show up once the
     * adapter is notified.
     */
    ArrayList<RandomVideoItem> videos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        kac = (KEPLApplicationController) getActivity().getApplicationContext();

        // Built over the still-empty list, so the screen shows no rows until the reply arrives.
        adapter = new RandomVideoListAdapter(videos, getActivity());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);

        // When offline, no request is made and nothing retries it later; the user only sees the
        // dialog.
        if (kac.isNetworkAvailable()) {
            video_list();
        } else {
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
        return view;
    }

    /** Called when the login state changes: the adapter's rows and footer depend on it. */
    public void adapternotify() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The dialogs have a single "Ok" button, and it only closes the dialog.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    private void video_list() {

        progressBar.setVisibility(View.VISIBLE);

        // Logs whole request and response bodies. A new client and a new Retrofit instance are
        // built on every call, each with 60-second read and connect timeouts.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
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

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);

        // The user id and profile go with the action name, so the server can pick videos for the
        // current user.
        Call<RandomVideoListItem> call = apiService.videoList("get_random_videos", kac.getuserid(), kac.getprofile());
        call.enqueue(callback);
    }

    private Callback<RandomVideoListItem> callback = new Callback<RandomVideoListItem>() {
        @Override
        public void onResponse(Call<RandomVideoListItem> call, Response<RandomVideoListItem> response) {
            // Hidden before the outcome is checked, so it disappears whether or not the call
            // succeeded.
            progressBar.setVisibility(View.GONE);
            if (response.isSuccessful()) {
                // The server reports success as the text "true", compared without regard to case.
                // On success, the old rows are replaced rather than added to.
                if (response.body().response.equalsIgnoreCase("true")) {
                    videos.clear();
                    videos.addAll(response.body().data);
                    adapter.notifyDataSetChanged();
                } else if (getActivity() != null) {
                    DialogFactory.getDialog(getActivity(), response.body().message, "Ok", cancelDialogListener).show();
                }
            }
        }

        @Override
        public void onFailure(Call<RandomVideoListItem> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            // A network failure is only logged, and the list keeps whatever it showed before.
            Log.wtf("Failure is:", t.toString());
        }
    };
}
