/*
 * Shows the global list of conferences, rebuilt each time a local "TAG_REFRESHS" broadcast
 * arrives. The receiver is registered when the view is created and unregistered when it is
 * destroyed, so updates only arrive while the list view exists.
 */
package kepl.com.video.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import kepl.com.video.R;
import kepl.com.video.adapters.ConferenceListAdapter;
import kepl.com.video.models.ConferenceData;

/**
 * Tab 0 of CONFERENCES: the global conferences that MainConferenceFragment sends with the
 * "TAG_REFRESHS" broadcast. Its "join now" goes back to MainConferenceFragment.
 */
public class GlobalConferenceFragment extends Fragment {

    /**
     * Static, because MainConferenceFragment shows it while a join request runs.
     */
    public static ProgressBar progressBar;
    RecyclerView list;
    /**
     * Created together with the view so that onDestroyView can unregister the same instance.
     */
    RefreshReceiver receiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conference_list, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        receiver = new RefreshReceiver();
        // Registration is tied to the view's lifetime and paired with the unregister call in
        // onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("TAG_REFRESHS"));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, later broadcasts would still reach a list that belongs to a destroyed
        // view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects a ConferenceData under "DATA". Each broadcast builds a new adapter from its
            // global list rather than updating the old one.
            ConferenceData data = (ConferenceData) intent.getSerializableExtra("DATA");
            list.setAdapter(new ConferenceListAdapter(data.global, getActivity(), "global"));
        }
    }
}
