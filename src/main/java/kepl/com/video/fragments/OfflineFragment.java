/*
 * Shows the locally stored offline videos and lets the user delete them. onCreate fetches the
 * application controller and a DatabaseHandler. onCreateView builds the list and its delete
 * listener, then, only when the network is up, calls getOfflineVideos, which sends every stored
 * key in one request; its callback replaces the list contents with the server's details. The
 * delete listener and the callback both change the shared offlineVideos list in place. Deleting
 * touches only local storage and never calls the server, and with no network the list stays empty
 * behind a dialog.
 */
package kepl.com.video.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kepl.com.video.DatabaseHandler;
import kepl.com.video.KEPLAPIS;
import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.adapters.OfflineVideoAdapter;
import kepl.com.video.models.OfflineData;
import kepl.com.video.models.OfflineDetails;
import kepl.com.video.utils.DialogFactory;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lists the downloaded videos: their keys come from the offline_video table, their names and
 * thumbnails from the server. Delete removes the encrypted file, the stored keys and the row.
 */
public class OfflineFragment extends Fragment {

    RecyclerView recyclerView;
    ProgressBar progressBar;
    KEPLApplicationController kac;
    DatabaseHandler databaseHandler;
    /**
     * Starts empty and is handed to the adapter when the view is built; afterwards it is only
     * cleared, filled and shrunk in place, and each change is followed by notifyDataSetChanged.
     */
    List<OfflineDetails> offlineVideos = new ArrayList<>();
    OfflineVideoAdapter adapter;

    /**
     * Button action for the plain message dialogs on this screen: it only closes the dialog.
     */
    public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast holds only while the manifest's application class is KEPLApplicationController;
        // any other class throws ClassCastException here.
        kac = (KEPLApplicationController) getActivity().getApplicationContext();
        databaseHandler = new DatabaseHandler(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offline, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.offline_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new OfflineVideoAdapter(offlineVideos, getActivity());
        // The position indexes offlineVideos, so list and adapter rows must stay in the same
        // order.
        adapter.setOnCardClickListner(new OfflineVideoAdapter.Onitemclick() {
            @Override
            public void OnitemclickListener(int position) {
                // The key is read before the remove below, because removing shifts every later
                // position down by one.
                String unique_key = offlineVideos.get(position).unique_key;
                databaseHandler.deleteVideo(unique_key);
                // The encrypted file is named by the unique key alone, which is how one key links
                // the database row, the file and the preference entry.
                new File(Environment.getExternalStorageDirectory() + "/KEPL/encrypted/" + unique_key).delete();
                // Drops the preference entry saved under the same unique key; commit writes it
                // synchronously, before the row vanishes from the screen.
                kac.editor.remove(unique_key).commit();
                offlineVideos.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        recyclerView.setAdapter(adapter);
        // The server lookup runs only when the controller reports a network; otherwise only the
        // internet message is shown.
        if (kac.isNetworkAvailable()) {
            getOfflineVideos();
        } else {
            DialogFactory.getDialog(getActivity(), getResources().getString(R.string.internet_msg), "Ok", cancelDialogListener).show();
        }
        return view;
    }

    private void getOfflineVideos() {
        // The server is asked about every stored key at once, as "key1,key2".
        String offline_data = "";
        // Example: rows with keys a, b and c give "a", then "a,b", then "a,b,c"; the length test
        // keeps a leading comma out. With no rows the request is still sent, with no keys in it.
        for (HashMap<String, String> video : databaseHandler.getAllVideos()) {
            offline_data = offline_data.length() == 0 ? video.get("unique_key") : offline_data + "," + video.get("unique_key");
        }
        // Stays visible until the callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        // Level.NONE means this interceptor logs nothing.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient();
        // Each call builds a new client that waits up to 60 seconds to connect and 60 seconds
        // between reads.
        OkHttpClient clientWith60sTimeout = okHttpClient.newBuilder()
                .addInterceptor(interceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        // The base URL comes from the main_url string resource, and Gson maps the JSON reply onto
        // OfflineData.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getResources().getString(R.string.main_url))
                .addConverterFactory(GsonConverterFactory.create())
                .client(clientWith60sTimeout)
                .build();

        KEPLAPIS apiService = retrofit.create(KEPLAPIS.class);
        // The first argument names the server action and the second carries the joined keys.
        Call<OfflineData> call = apiService.getOfflineVideo("get_offline_videos", offline_data);
        // Runs in the background; on Android, Retrofit delivers the callback on the main thread,
        // so it may touch views.
        call.enqueue(callback);
    }

    private Callback<OfflineData> callback = new Callback<OfflineData>() {
        @Override
        public void onResponse(Call<OfflineData> call, Response<OfflineData> response) {
            // Only a successful HTTP status gets past this check.
            if (response.isSuccessful()) {
                progressBar.setVisibility(View.GONE);
                // The body's response field, matched as "true" ignoring case, marks success; any
                // other value shows the server's message.
                if (response.body().response.equalsIgnoreCase("true")) {
                    // Clearing first means a repeated load replaces the entries instead of adding
                    // them twice.
                    offlineVideos.clear();
                    offlineVideos.addAll(response.body().data);
                    adapter.notifyDataSetChanged();
                } else {
                    DialogFactory.getDialog(getActivity(), response.body().message, "Ok", cancelDialogListener).show();
                }
            }
        }

        @Override
        public void onFailure(Call<OfflineData> call, Throwable t) {
            // On a network or parse failure only the spinner is hidden; the list keeps what it
            // had.
            progressBar.setVisibility(View.GONE);
            Log.wtf("Failure is:", t.toString());
        }
    };
}
