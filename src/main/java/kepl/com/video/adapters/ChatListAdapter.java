/*
 * Binds chat messages to a RecyclerView. A message whose username matches the current user's name,
 * ignoring case, gets the right-side layout with white text; all others get the left-side layout.
 * Each row shows the message text, time, sender name and a profile image loaded with Picasso.
 * Long-pressing a message's text copies its username and time into the public static fields
 * USERNAME and TIME. Each message view also gets a StyleCallback as its text-selection action mode
 * callback, built from the static activity the constructor sets.
 */
package kepl.com.video.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.models.MessageList;
import kepl.com.video.utils.StyleCallback;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {
    List<MessageList> objects;
    KEPLApplicationController kac;
    private OnitemclickListener mListener;
    int[] side_icons;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM2 = 2;
    String types;
    private SparseBooleanArray selectedItems;
    private final ArrayList<Integer> selected = new ArrayList<>();
    /**
     * Static so the static ViewHolder class can hand it to StyleCallback. Each new adapter
     * overwrites it, so all holders use the most recently created adapter's activity.
     */
    static Activity activity;
    /**
     * Empty until the first long press. USERNAME and TIME are shared by every adapter instance.
     */
    public static String USERNAME = "";
    public static String TIME = "";

    public ChatListAdapter(List<MessageList> objects, Activity activity, String type) {
        this.objects = objects;
        this.kac = (KEPLApplicationController) activity.getApplicationContext();
        this.types = type;
        this.activity = activity;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        ViewHolder vhItem = null;
        // getItemViewType returns only TYPE_ITEM or TYPE_ITEM2, so the header layout is never
        // inflated here. An unknown type would return null.
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_left_item, parent, false);
            vhItem = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leader_header, parent, false);
            vhItem = new ViewHolder(v, viewType);
        } else if(viewType == TYPE_ITEM2){
            // ViewHolder looks up the same view ids for both layouts, so chat_right_item must
            // contain left_msg_txt, left_msg_name, grid_image and time_txt.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_right_item, parent, false);
            vhItem = new ViewHolder(v, viewType);
        }

        return vhItem;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        int type = getItemViewType(position);
        // RecyclerView reuses a holder only for the same view type, so the white text set for own
        // messages never carries over to left-side rows.
        if(holder.getItemViewType() != TYPE_ITEM) {
           holder.conference_message.setTextColor(Color.parseColor("#FFFFFF"));
        }
                holder.conference_message.setText(objects.get(position).message);
                holder.conference_time.setText(objects.get(position).time);
                holder.conference_name.setText(objects.get(position).fullname);
                // Needs a non-null path; an empty path shows the default photo in place of a
                // recycled holder's earlier image and any load still pending for it.
                if(objects.get(position).profile_image_path.length() != 0){
            Picasso.with(activity).load(objects.get(position).profile_image_path)
                    .placeholder(R.mipmap.ic_photo)
                    .error(R.mipmap.ic_photo)
                    .into(holder.imageView);
        } else {
            Picasso.with(activity).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.mipmap.ic_photo);
        }
        // The listener is replaced on every bind. Returning false leaves the long press
        // unconsumed, so default handling such as text selection still runs.
        holder.conference_message.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d("fsdgdsgsfg",objects.get(position).username);
                set_user_name(objects.get(position).username,objects.get(position).time);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a message from "Alice" while the current user is "alice" gives TYPE_ITEM2
        // (right side). Both usernames must be non-null.
        return objects.get(position).username.equalsIgnoreCase(kac.getusername()) ? TYPE_ITEM2 : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }


    public interface OnitemclickListener {
        public void OnitemclickListener(int position);
    }

    /**
     * Writes through this, but the fields are static, so every adapter instance sees the same
     * values.
     */
    private void set_user_name(String user,String time) {
        this.USERNAME = user;
        this.TIME = time;
    }
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView conference_message,
                conference_name,conference_time;
        RelativeLayout conference_layout;
        int Holderid;
        CircleImageView imageView;
        public ViewHolder(View itemView, int ViewType) {
            super(itemView);
                conference_message = (TextView) itemView.findViewById(R.id.left_msg_txt);
                conference_name = (TextView) itemView.findViewById(R.id.left_msg_name);
                imageView = (CircleImageView)itemView.findViewById(R.id.grid_image);
                conference_time = (TextView)itemView.findViewById(R.id.time_txt);
            // Uses the static activity, so an adapter must be constructed before any holder is
            // created.
            conference_message.setCustomSelectionActionModeCallback(new StyleCallback(activity,conference_message));
            }
        }
    }
