/*
 * Shows a list of notifications, each row built from an item whose notif_properties field holds a
 * JSON string that is parsed again on every bind. The parsed object supplies the sender's name,
 * the message and the picture, while the item's own fields supply the type, the time and the id.
 * Rows for friend and conference invitations get a respond button. A tap on that button starts
 * FriendRequestsActivity or ConferenceRequestsActivity, passing the notification's details as
 * intent extras. Every position reports the item view type, so each row comes from the
 * notification_list_item layout.
 */
package kepl.com.video.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.activities.ConferenceRequestsActivity;
import kepl.com.video.activities.FriendRequestsActivity;
import kepl.com.video.models.NotificationDetails;
import kepl.com.video.utils.CircleTransform;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM2 = 2;
    private final ArrayList<Integer> selected = new ArrayList<Integer>();
    KEPLApplicationController kac;
    Activity activity;
    List<NotificationDetails> objects;
    String types;
    int[] side_icons;
    private ListAdapterListener mListener;
    private SparseBooleanArray selectedItems;

    /**
     * Keeps the caller's list itself, not a copy, and stores the listener; the application context
     * must be a KEPLApplicationController or the cast throws.
     */
    public NotificationListAdapter(List<NotificationDetails> notifications, Activity activity, ListAdapterListener listener) {
        this.objects = notifications;
        kac = (KEPLApplicationController) activity.getApplicationContext();
        this.mListener = listener;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vhItem;
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_list_item, parent, false);
            vhItem = new ViewHolder(v, viewType);
            return vhItem;
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.leader_header, parent, false);
            vhItem = new ViewHolder(v, viewType);
            return vhItem;
        } else if (viewType == TYPE_ITEM2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.header, parent, false);
            vhItem = new ViewHolder(v, viewType);
            return vhItem;
        }
        return null;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Only holders built for TYPE_ITEM (Holderid 1) had their views looked up, so only they
        // are bound.
        if (holder.Holderid == 1) {
            try {
                // getString throws JSONException when a key is missing. The catch then skips the
                // rest of this block and clears the row, so nothing of the row that the holder
                // showed before is left.
                final JSONObject jsonObject = new JSONObject(objects.get(position).notif_properties);

                // The name is bold and the message small, with nothing in between, so a name X and
                // a message Y render as a bold X followed straight by a small Y.
                holder.fullname.setText(Html.fromHtml("<b>" + jsonObject.getString("fullname") +
                        "</b>" + "<small>" + jsonObject.getString("notification_message") + "</small>"));

                // The message shows a second time here, after a single leading space.
                holder.desc.setText(" " + jsonObject.getString("notification_message"));

                // An empty profileImage shows the stock photo; a failed load falls back to the
                // cover picture.
                if (jsonObject.getString("profileImage").length() != 0) {
                    Picasso.with(this.activity).load(jsonObject.getString("profileImage")).transform(new CircleTransform()).placeholder(R.drawable.cover_pic_normal).error(R.drawable.cover_pic_normal).into(holder.imageView);
                } else {
                    holder.imageView.setImageResource(R.mipmap.ic_photo);
                }

                // only friend and conference invitations can be answered
                if (objects.get(position).notif_type.equalsIgnoreCase("conference_invite") || objects.get(position).notif_type.equalsIgnoreCase("invite")) {
                    // Enabling the button here means it can be pressed whatever state a recycled
                    // holder left it in.
                    holder.respond_btn.setVisibility(View.VISIBLE);
                    holder.respond_btn.setEnabled(true);
                } else {
                    holder.respond_btn.setVisibility(View.GONE);
                }

                holder.itemrel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                // The handler keeps this bind's parsed jsonObject, so it sends the values for this
                // row without parsing the string again.
                holder.respond_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Type "invite" opens friend requests; since the button is shown only
                            // for invite and conference_invite, the else branch serves conference
                            // invitations.
                            if (objects.get(position).notif_type.equalsIgnoreCase("invite")) {
                                Intent i = new Intent(activity, FriendRequestsActivity.class);
                                // getString is used for the fields the next screen needs and
                                // throws when one is missing, which skips startActivity; optString
                                // gives an empty string for an absent field.
                                i.putExtra("fullname", jsonObject.getString("fullname"));
                                // Friend invitations pass the "message" key, while the conference
                                // branch passes notification_message.
                                i.putExtra("message", jsonObject.optString("message"));
                                i.putExtra("profile", jsonObject.optString("profile"));
                                i.putExtra("country", jsonObject.optString("country"));
                                i.putExtra("profileImage", jsonObject.getString("profileImage"));
                                i.putExtra("friendid", jsonObject.getString("friendid"));
                                // username is added only when the key exists, so otherwise the
                                // started screen gets no such extra at all.
                                if (jsonObject.has("username"))
                                    i.putExtra("username", jsonObject.getString("username"));
                                i.putExtra("notification_id", objects.get(position).notification_id);
                                i.putExtra("notif_type", objects.get(position).notif_type);
                                activity.startActivity(i);
                            } else {
                                Intent i = new Intent(activity, ConferenceRequestsActivity.class);
                                i.putExtra("fullname", jsonObject.getString("fullname"));
                                i.putExtra("message", jsonObject.getString("notification_message"));
                                i.putExtra("profile", jsonObject.optString("profile"));
                                i.putExtra("country", jsonObject.optString("country"));
                                i.putExtra("profileImage", jsonObject.getString("profileImage"));
                                i.putExtra("friendid", jsonObject.getString("friendid"));
                                if (jsonObject.has("username"))
                                    i.putExtra("username", jsonObject.getString("username"));
                                i.putExtra("notification_id", objects.get(position).notification_id);
                                // Only conference invitations carry conference_id; if it is
                                // missing, this launch is aborted.
                                i.putExtra("conference_id", jsonObject.getString("conference_id"));
                                i.putExtra("notif_type", objects.get(position).notif_type);
                                activity.startActivity(i);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                holder.fullname.setText("");
                holder.desc.setText("");
                holder.imageView.setImageResource(R.mipmap.ic_photo);
                holder.respond_btn.setVisibility(View.GONE);
            }
            // Set outside the try, so the time still shows when the properties fail to parse.
            holder.notif_time.setText(objects.get(position).notif_time);

        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Every position is a notification row; no header row is inserted.
     */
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

    public interface ListAdapterListener {
        public void onClickAtOKButton(String listener, String type, String listitem);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView notif_time;
        TextView fullname;
        TextView desc;
        TextView points;
        TextView courses;
        TextView headertitle;
        CircleImageView imageView;
        int Holderid;
        Button respond_btn;
        RelativeLayout itemrel;


        /**
         * TYPE_ITEM holders get all their row views, TYPE_ITEM2 holders get none, and any other
         * type gets only headertitle, so binding checks Holderid before touching row views.
         */
        public ViewHolder(View itemView, int ViewType) {
            super(itemView);

            // notif_time is bound to the view with id courses.
            if (ViewType == TYPE_ITEM) {
                notif_time = (TextView) itemView.findViewById(R.id.courses);
                fullname = (TextView) itemView.findViewById(R.id.name);
                desc = (TextView) itemView.findViewById(R.id.desc);
                imageView = (CircleImageView) itemView.findViewById(R.id.btn);
                respond_btn = (Button) itemView.findViewById(R.id.respond_btn);
                itemrel = (RelativeLayout) itemView.findViewById(R.id.main_layout);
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
