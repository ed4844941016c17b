package kepl.com.video.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.util.List;

import kepl.com.video.R;
import kepl.com.video.adapters.ConferenceListAdapter;
import kepl.com.video.models.ConferenceArrayData;
import kepl.com.video.models.ConferenceData;
import kepl.com.video.utils.DialogFactory;

/**
 * The company conferences tab of CONFERENCES, filled by the "TAG_REFRESHS" broadcast.
 */
public class CompanyConferenceFragment extends Fragment {

    /**
     * Static, because MainConferenceFragment shows it while a join request runs.
     */
    public static ProgressBar progressBar;
    /**
     * Static so the static show_dialog can read it. It keeps the last list received across view
     * re-creation.
     */
    static List<ConferenceArrayData> conferences;
    RecyclerView list;
    RefreshReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conference_list, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        receiver = new RefreshReceiver();
        // Registered per view and removed in onDestroyView, so no broadcast reaches a destroyed
        // view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("TAG_REFRESHS"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Called when this tab is selected and the list has been fetched: tells the user when there is
     * no company conference for them. The list comes with the broadcast sent just before this call;
     * that broadcast is delivered on the main looper, so the check is posted after it.
     */
    public static void show_dialog(final Activity activity) {
        // new Handler() binds to the calling thread's looper, so this must be called on the main
        // thread for the post to follow the broadcast.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Null means no broadcast has arrived yet; an empty list means none was sent. Both
                // show the dialog.
                if (conferences == null || conferences.isEmpty()) {
                    DialogFactory.getDialog(activity, "There is no company conference for you right now", "Ok", null).show();
                }
            }
        });
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry a ConferenceData under "DATA". This tab takes only its
            // company list.
            ConferenceData data = (ConferenceData) intent.getSerializableExtra("DATA");
            conferences = data.company;
            list.setAdapter(new ConferenceListAdapter(conferences, getActivity(), "company"));
        }
    }
}
