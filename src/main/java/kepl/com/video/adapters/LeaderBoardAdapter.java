/*
 * Shows a leaderboard, each row with a person's rank, name, badges, points, a profile text and a
 * round profile picture. Every position reports the item view type, so rows come from the
 * leader_list_row layout and are filled from the CompanyBoard item at the same index. The
 * ViewHolder records in Holderid which kind of layout it was built for, and binding chooses what
 * to fill by that value. The type string given to the constructor picks the header title between
 * the individual and company boards.
 */
package kepl.com.video.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.models.CompanyBoard;
import kepl.com.video.utils.CircleTransform;

public class LeaderBoardAdapter extends RecyclerView.Adapter<LeaderBoardAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM2 = 2;
    private final ArrayList<Integer> selected = new ArrayList<Integer>();
    KEPLApplicationController kac;
    Activity activity;
    List<CompanyBoard> objects;
    String types;
    int[] side_icons;
    private OnitemclickListener mListener;
    private SparseBooleanArray selectedItems;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show after a notify call;
     * the application context must be a KEPLApplicationController or the cast throws.
     */
    public LeaderBoardAdapter(List<CompanyBoard> companyboard, Activity activity, String type) {
        this.objects = companyboard;
        kac = (KEPLApplicationController) activity.getApplicationContext();
        this.types = type;
        this.activity = activity;
    }

    @Override
    public LeaderBoardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vhItem;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leader_list_row, parent, false);
            vhItem = new LeaderBoardAdapter.ViewHolder(v, viewType);
            return vhItem;
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leader_header, parent, false);
            vhItem = new LeaderBoardAdapter.ViewHolder(v, viewType);
            return vhItem;
        } else if (viewType == TYPE_ITEM2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            vhItem = new LeaderBoardAdapter.ViewHolder(v, viewType);
            return vhItem;
        }
        return null;

    }

    @Override
    public void onBindViewHolder(final LeaderBoardAdapter.ViewHolder holder, final int position) {
        // Holderid 1 marks a row holder; every other holder is treated as a header and gets only
        // its title.
        if (holder.Holderid == 1) {
            holder.fullname.setText(objects.get(position).fullname);
            holder.rank.setText(objects.get(position).rank);
            holder.badges.setText(objects.get(position).badges);
            holder.points.setText(objects.get(position).points);
            // The view with id courses shows the login_profile value.
            holder.courses.setText(objects.get(position).login_profile);
            // profileImage must not be null; an empty string shows the stock photo, and a failed
            // load falls back to the cover picture.
            if (objects.get(position).profileImage.length() != 0) {
                Picasso.with(this.activity).load(objects.get(position).profileImage).transform(new CircleTransform()).placeholder(R.drawable.cover_pic_normal).error(R.drawable.cover_pic_normal).into(holder.imageView);
            } else {
                holder.imageView.setImageResource(R.mipmap.ic_photo);
            }
        } else {
            // Matching ignores case, so "Individual" or "INDIVIDUAL" give the individual title;
            // any other value, an empty string included, gives the company title, and a null type
            // string throws.
            if (types.equalsIgnoreCase("individual")) {
                holder.headertitle.setText("INDIVIDUAL BOARD");
            } else {
                holder.headertitle.setText("COMPANY BOARD");
            }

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
        TextView rank;
        TextView fullname;
        TextView points;
        TextView badges;
        TextView courses;
        TextView headertitle;
        CircleImageView imageView;
        int Holderid;

        /**
         * Holderid follows the view type: 1 for rows with all their views, 2 for TYPE_ITEM2 with
         * none, and 0 for anything else, including TYPE_HEADER, where only headertitle is looked
         * up.
         */
        public ViewHolder(View itemView, int ViewType) {
            super(itemView);

            if (ViewType == TYPE_ITEM) {
                rank = (TextView) itemView.findViewById(R.id.rank);
                fullname = (TextView) itemView.findViewById(R.id.name);
                badges = (TextView) itemView.findViewById(R.id.badges);
                points = (TextView) itemView.findViewById(R.id.points);
                courses = (TextView) itemView.findViewById(R.id.courses);
                imageView = (CircleImageView) itemView.findViewById(R.id.btn);
                Holderid = 1;
            } else if (ViewType == TYPE_ITEM2) {
                Holderid = 2;
            } else {
                headertitle = (TextView) itemView.findViewById(R.id.headertitle);
                Holderid = 0;
            }
        }


    }

}
