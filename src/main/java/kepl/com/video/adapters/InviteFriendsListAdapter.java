/*
 * Shows a list of friends for choosing whom to invite, each row with a name, a round profile
 * picture and a check box. Every position reports the item view type, so each row is built from
 * the invite_list_item layout and filled from the friend at the same index. Ticking a box writes
 * the choice back into that friend's item, so the list returned by getFriendslist carries the
 * selections. It also keeps the host activity's select-all check box in step, which is why the
 * host must be an InviteConferenceListActivity: the click handler casts it to reach that box.
 */
package kepl.com.video.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.activities.InviteConferenceListActivity;
import kepl.com.video.models.InviteFriendDetails;
import kepl.com.video.utils.CircleTransform;

public class InviteFriendsListAdapter extends RecyclerView.Adapter<InviteFriendsListAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM2 = 2;
    private final ArrayList<Integer> selected = new ArrayList<Integer>();
    KEPLApplicationController kac;
    Activity activity;
    public List<InviteFriendDetails> objects;
    String types;
    int[] side_icons;
    private OnitemclickListener mListener;
    private SparseBooleanArray selectedItems;

    /**
     * Keeps the caller's list itself, not a copy, so selections land in the caller's items and
     * later changes to the list show after a notify call; the application context must be a
     * KEPLApplicationController or the cast throws.
     */
    public InviteFriendsListAdapter(List<InviteFriendDetails> data, Activity activity, String type) {
        this.objects = data;
        kac = (KEPLApplicationController) activity.getApplicationContext();
        this.types = type;
        this.activity = activity;
    }

    @Override
    public InviteFriendsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vhItem;
        // Each view type has its own layout; any other type value returns null.
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.invite_list_item, parent, false);
            vhItem = new InviteFriendsListAdapter.ViewHolder(v, viewType);
            return vhItem;
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leader_header, parent, false);
            vhItem = new InviteFriendsListAdapter.ViewHolder(v, viewType);
            return vhItem;
        } else if (viewType == TYPE_ITEM2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            vhItem = new InviteFriendsListAdapter.ViewHolder(v, viewType);
            return vhItem;
        }
        return null;

    }

    @Override
    public void onBindViewHolder(final InviteFriendsListAdapter.ViewHolder holder, final int position) {
        // Holderid is 1 only for holders built for TYPE_ITEM, whose views were looked up; any
        // other holder is left as it is.
        if (holder.Holderid == 1) {
            holder.friends_name.setText(objects.get(position).fullname);
            // The image path must not be null; an empty path shows the stock photo without a load,
            // and a failed load falls back to the cover picture.
            if (objects.get(position).profile_image_path.length() != 0) {
                Picasso.with(this.activity).load(objects.get(position).profile_image_path).transform(new CircleTransform()).placeholder(R.drawable.cover_pic_normal).error(R.drawable.cover_pic_normal).into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.mipmap.ic_photo);
            }
            // Restoring the check state from the item is needed because holders are recycled;
            // setChecked from code does not fire the click listener, so binding never changes a
            // selection.
            holder.checkBox.setChecked(objects.get(position).isSelected());
            // The tag ties the box to the friend it shows, and the click handler reads that friend
            // back from it.
            holder.checkBox.setTag(objects.get(position));

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    InviteFriendDetails contact = (InviteFriendDetails) cb.getTag();
                    contact.setSelected(cb.isChecked());
                    objects.get(position).setSelected(cb.isChecked());
                    // keep the "select all" checkbox of the activity in sync
                    if (!cb.isChecked()) {
                        ((InviteConferenceListActivity) activity).checkBox.setChecked(false);
                    } else {
                        // Reached only after a tick: the select-all box is set only when the scan
                        // finds every friend selected, so with three friends and two ticked it is
                        // left as it was.
                        boolean allselect = true;
                        for (int i = 0; i < objects.size(); i++) {
                            if (!objects.get(i).isSelected()) {
                                allselect = false;
                            }
                        }
                        if (allselect) {
                            ((InviteConferenceListActivity) activity).checkBox.setChecked(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Every position, including 0, is a friend row; no header row is inserted.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Returns the stored list itself, with the selections made in the rows.
     */
    public List<InviteFriendDetails> getFriendslist() {
        return objects;
    }

    public interface OnitemclickListener {
        public void OnitemclickListener(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView friends_name;
        TextView conference_end;
        TextView conference_start;
        TextView join_now;
        TextView online_now;
        RelativeLayout conference_layout;
        CheckBox checkBox;
        TextView headertitle;
        int Holderid;
        CircleImageView imageView;

        /**
         * Only TYPE_ITEM looks up views and sets Holderid to 1; for any other type every view
         * field stays null and Holderid stays 0.
         */
        public ViewHolder(View itemView, int ViewType) {
            super(itemView);

            if (ViewType == TYPE_ITEM) {
                friends_name = (TextView) itemView.findViewById(R.id.friend_name);
                imageView = (CircleImageView) itemView.findViewById(R.id.btn);
                checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
                Holderid = 1;
            }
        }


    }

}
