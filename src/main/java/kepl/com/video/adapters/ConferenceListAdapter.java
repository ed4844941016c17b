/*
 * Shows conference rows in a RecyclerView, each with name, online user count, start and end times,
 * and a join control. getItemViewType always returns TYPE_ITEM, so every holder is inflated from
 * conference_list_item and marked with Holderid 1, which onBindViewHolder checks before filling
 * views. Tapping join sends a LocalBroadcastManager broadcast with action "INVITE_REQUEST". It
 * carries the conference's id, name, online count and maximum limit, plus the type string given to
 * the constructor. LocalBroadcastManager delivers only to receivers registered with it inside the
 * same app process.
 */
package kepl.com.video.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.models.ConferenceArrayData;

public class ConferenceListAdapter extends RecyclerView.Adapter<ConferenceListAdapter.ViewHolder> {
    List<ConferenceArrayData> objects;
    KEPLApplicationController kac;
    private OnitemclickListener mListener;
    int[] side_icons;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM2 = 2;
    /**
     * Forwarded unchanged as the "type" extra of every join broadcast.
     */
    String types;
    /**
     * Used only as the context for LocalBroadcastManager.getInstance.
     */
    Activity activity;
    private SparseBooleanArray selectedItems;
    private final ArrayList<Integer> selected = new ArrayList<>();

    public ConferenceListAdapter(List<ConferenceArrayData> objects, Activity activity, String type) {
        this.objects = objects;
        this.kac = (KEPLApplicationController) activity.getApplicationContext();
        this.types = type;
        this.activity = activity;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        ViewHolder vhItem = null;
        // Only this branch runs, because getItemViewType is constant. The header and header-layout
        // branches are never reached.
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.conference_list_item, parent, false);
            vhItem = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leader_header, parent, false);
            vhItem = new ViewHolder(v, viewType);
        } else if(viewType == TYPE_ITEM2){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            vhItem = new ViewHolder(v, viewType);
        }

        return vhItem;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
            // Holderid is 1 only for TYPE_ITEM holders. Holders of other types keep 0, with null
            // views, so they are left unbound rather than failing.
            if (holder.Holderid == 1) {
                holder.conference_name.setText(objects.get(position).name);
                holder.online_now.setText(objects.get(position).online_users);
                holder.conference_end.setText(objects.get(position).chattime_end);
                holder.conference_start.setText(objects.get(position).chattime);
                // Replaces any listener from an earlier bind. The position captured here picks
                // which row's data is sent.
                holder.join_now.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
                        Intent i = new Intent("INVITE_REQUEST");
                        // The extras are read by key, so any receiver must use these exact names:
                        // CONFERENCE_ID, CONFERENCE_NAME, ONLINE_USERS, MAX_LIMIT and type.
                        i.putExtra("CONFERENCE_ID",objects.get(position).mongo_conference_id);
                        i.putExtra("CONFERENCE_NAME",objects.get(position).name);
                        i.putExtra("ONLINE_USERS",objects.get(position).online_users);
                        i.putExtra("MAX_LIMIT",objects.get(position).max_limit);
                        i.putExtra("type",types);
                        lbm.sendBroadcast(i);
                    }
                });
            }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }


    public interface OnitemclickListener {
        public void OnitemclickListener(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView conference_name,
                 headertitle,join_now,online_now,conference_end,conference_start;
                RelativeLayout conference_layout;
        int Holderid;
        CircleImageView imageView;

        /**
         * Views are looked up only for TYPE_ITEM. For other types every view field stays null.
         */
        public ViewHolder(View itemView, int ViewType) {
            super(itemView);
            if (ViewType == TYPE_ITEM) {
                conference_name = (TextView) itemView.findViewById(R.id.conference_name);
                join_now = (TextView) itemView.findViewById(R.id.join_now);
                online_now = (TextView) itemView.findViewById(R.id.online_now);
                conference_end = (TextView) itemView.findViewById(R.id.conference_end);
                conference_start = (TextView) itemView.findViewById(R.id.conference_start);
                conference_layout = (RelativeLayout) itemView.findViewById(R.id.conference_layout);
                 // The marker onBindViewHolder tests before touching the views.
                 Holderid = 1;
            }
        }
        }
    }
