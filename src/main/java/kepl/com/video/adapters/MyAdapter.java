/*
 * Drives a navigation menu list in which position 0 is a header showing the signed-in user's name,
 * role, country and picture, read from the application controller. Every later position is a menu
 * entry taken from parallel lists of titles and icons. getItemCount adds one for the header and
 * binding subtracts one, so entry n of the lists appears at position n + 1. The host activity must
 * implement OnitemclickListener, and a tap on an entry is passed to it with the adapter position.
 * The entry at position 7 also shows the notification count held in NavigationActivity.
 */
package kepl.com.video.adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.main.NavigationActivity;
import kepl.com.video.utils.CircleTransform;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM2 = 2;
    private final ArrayList<Integer> selected = new ArrayList<Integer>();
    KEPLApplicationController kac;
    ArrayList<String> objects;
    int[] side_icons;
    Activity activity;
    private OnitemclickListener mListener;
    private SparseBooleanArray selectedItems;

    /**
     * side_icons must hold at least as many icons as there are titles, or binding the last rows
     * throws ArrayIndexOutOfBoundsException; both arrays are stored, not copied.
     */
    public MyAdapter(ArrayList<String> categoryObjects, int[] side_icons, Activity activity) {
        this.objects = categoryObjects;
        this.side_icons = side_icons;
        kac = (KEPLApplicationController) activity.getApplicationContext();
        // When the activity lacks the listener, the cast fails here at construction rather than at
        // the first tap, and the rethrown exception names the activity.
        try {
            mListener = (OnitemclickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnitemclickListener");
        }
        this.activity = activity;
    }

    @Override
    public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vhItem;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row, parent, false);
            vhItem = new MyAdapter.ViewHolder(v, viewType);
            return vhItem;
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            vhItem = new MyAdapter.ViewHolder(v, viewType);
            return vhItem;
        } else if (viewType == TYPE_ITEM2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            vhItem = new MyAdapter.ViewHolder(v, viewType);
            return vhItem;
        }
        return null;

    }

    @Override
    public void onBindViewHolder(final MyAdapter.ViewHolder holder, final int position) {
        if (holder.Holderid == 1) {
            // position 0 is the profile header, so menu entries are shifted by one
            holder.textView.setText(objects.get(position - 1));
            // For example, position 1 shows the first title with side_icons[0], and with eight
            // titles the last row, position 8, shows index 7.
            holder.imageView.setImageResource(side_icons[(position - 1)]);
            holder.vi.setVisibility(View.VISIBLE);

            // the notification count badge is shown only on the menu row at position 7
            if (position == 7) {
                // The count is a string compared with "0" ignoring case, so "0" hides the badge
                // and a value such as "3" shows it with that text.
                if (!NavigationActivity.NOTIFICATIONCOUNT.equalsIgnoreCase("0")) {
                    holder.notification_count.setVisibility(View.VISIBLE);
                    holder.notification_count.setText(NavigationActivity.NOTIFICATIONCOUNT);
                } else {
                    holder.notification_count.setVisibility(View.GONE);
                }
            } else {
                // Hidden explicitly on every other row, since a recycled holder may still show the
                // badge from position 7.
                holder.notification_count.setVisibility(View.GONE);
            }


            holder.itemrel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener receives the adapter position, so the first menu entry reports
                    // 1, not 0; the header row has no click handler.
                    mListener.OnitemclickListener(position);
                }
            });
        } else {
            // Header branch: reached for Holderid 0, the only other holder type that
            // getItemViewType asks for.
            holder.user_name.setText(kac.getfullname());
            // A profile value of "A", in either case, reads as Advisor; every other value reads as
            // Investor.
            if (kac.getprofile().equalsIgnoreCase("A")) {
                holder.profile_name.setText("Advisor");
            } else {
                holder.profile_name.setText("Investor");
            }
            // The country is appended after a comma only when non-empty, giving for example
            // "Advisor, Kenya"; otherwise only the role shows.
            if (!kac.getcountry().equalsIgnoreCase("")) {
                holder.profile_name.setText(holder.profile_name.getText() + ", " + kac.getcountry());
            }

            // With an empty picture path nothing is loaded, so the view keeps whatever image it
            // already has.
            if (kac.getprofilepic().length() != 0) {
                Picasso.with(this.activity).load(kac.getprofilepic()).transform(new CircleTransform()).placeholder(R.drawable.cover_pic_normal).error(R.drawable.cover_pic_normal).into(holder.profile_img);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more row than there are titles, for the header: eight titles make nine rows.
        return objects.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    public interface OnitemclickListener {
        public void OnitemclickListener(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView, profile_img;
        RelativeLayout itemrel;
        TextView notification_count;
        View vi;
        int Holderid;
        TextView user_name;
        TextView profile_name;

        /**
         * Holderid 1 holders have only the menu row views and Holderid 0 holders only the header
         * views; the other set stays null, so binding must pick its branch by Holderid.
         */
        public ViewHolder(View itemView, int ViewType) {
            super(itemView);

            if (ViewType == TYPE_ITEM) {
                textView = (TextView) itemView.findViewById(R.id.rowText);
                imageView = (ImageView) itemView.findViewById(R.id.rowIcon);
                notification_count = (TextView) itemView.findViewById(R.id.notification_count);
                vi = itemView.findViewById(R.id.hori);
                itemrel = (RelativeLayout) itemView.findViewById(R.id.itemrel);
                Holderid = 1;
            } else if (ViewType == TYPE_ITEM2) {
                Holderid = 2;
            } else {
                user_name = (TextView) itemView.findViewById(R.id.username_txt);
                profile_name = (TextView) itemView.findViewById(R.id.profile_txt);
                profile_img = (ImageView) itemView.findViewById(R.id.circleView);
                Holderid = 0;
            }
        }
    }

}
