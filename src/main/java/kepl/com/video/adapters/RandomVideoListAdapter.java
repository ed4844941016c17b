/*
 * Shows video rows below a header row and, when the user is logged out, above a footer with
 * sign-up and log-in buttons. Login status from the application controller decides the item count,
 * the view type at each position and what a row tap does, so data rows sit at positions 1 to size
 * and read objects at position minus one. For 3 videos while logged out, the count is 5: position
 * 0 is the header, 1 to 3 are videos and 4 is the footer. Logged in, the count is 4 and there is
 * no footer.
 */
package kepl.com.video.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import kepl.com.video.KEPLApplicationController;
import kepl.com.video.R;
import kepl.com.video.activities.CategoryVideolistActivity;
import kepl.com.video.activities.LoginActivity;
import kepl.com.video.activities.SignupActivity;
import kepl.com.video.activities.VideoPlayActivity;
import kepl.com.video.models.RandomVideoItem;
import kepl.com.video.utils.RoundedTransformation;

public class RandomVideoListAdapter extends RecyclerView.Adapter<RandomVideoListAdapter.ViewHolder> {

    /**
     * Application controller, asked for login status on every count, type lookup and row tap.
     */
    private KEPLApplicationController kac;
    private final ArrayList<Integer> selected = new ArrayList<>();
    private SparseBooleanArray selectedItems;
    ArrayList<RandomVideoItem> objects;
    /**
     * Filled only if the context implements OnitemclickListener.
     */
    private RandomVideoListAdapter.OnitemclickListener mListener;
    /**
     * These view types are also passed to ViewHolder, which maps them to Holderid 1 for a video, 2
     * for the footer and 0 for the header.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    Context activity;

    public RandomVideoListAdapter(ArrayList<RandomVideoItem> categoryObjects, Context mainActivity) {
        this.objects = categoryObjects;
        kac = (KEPLApplicationController) mainActivity.getApplicationContext();
        try {
            // If the cast fails, the exception is swallowed and mListener stays null.
            mListener = (RandomVideoListAdapter.OnitemclickListener) mainActivity;
        } catch (ClassCastException e) {
        }

        activity = mainActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vhItem = null;
        if (viewType == TYPE_ITEM) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_listing, parent, false);
            vhItem = new ViewHolder(v, viewType);

        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.randomvideo_header, parent, false);
            vhItem = new ViewHolder(v, viewType);
        } else if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_footer, parent, false);
            vhItem = new ViewHolder(v, viewType);

        }
        // An unknown viewType would leave this null; getItemViewType returns only the three known
        // types.
        return vhItem;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The header, Holderid 0, needs no binding.
        if (holder.Holderid == 1) {

            // The minus one skips the header: position 1 reads objects.get(0).
            holder.title_text.setText(objects.get(position - 1).videoname);
            holder.quiz_count.setText(objects.get(position - 1).quiz_count);
            Picasso.with(activity).load(objects.get(position - 1).video_thumbnail).placeholder(R.drawable.cover_pic_normal)
                    .error(R.drawable.cover_pic_normal).transform(new RoundedTransformation(3, 0)).into(holder.imageView);


            // A watched_video of "0" hides the watched marker; any other value shows it.
            if (objects.get(position - 1).watched_video.equalsIgnoreCase("0")) {
                holder.watch_img.setVisibility(View.GONE);
            } else {
                holder.watch_img.setVisibility(View.VISIBLE);
            }

            holder.itemrel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RandomVideoItem rvi = objects.get(position - 1);
                    // Login status is checked at tap time, so a login made after binding still
                    // takes effect.
                    if (kac.getloginstatus()) {
                        // Logged in, the tap opens the video list for the item's course.
                        Intent intent = new Intent(activity, CategoryVideolistActivity.class);
                        intent.putExtra("videoItem", rvi.course);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, VideoPlayActivity.class);
                        intent.putExtra("video_id", rvi.video_id);
                        // Unlike offline playback, the real course id from the item is sent here.
                        intent.putExtra("course_id", rvi.course);
                        intent.putExtra("module_id", "0");
                        intent.putExtra("video_thumb", rvi.video_thumbnail);
                        intent.putExtra("video_name", rvi.videoname);
                        intent.putExtra("chap_id", "0");
                        intent.putExtra("sequential", "0");
                        activity.startActivity(intent);
                    }

                }
            });
        } else if (holder.Holderid == 2) {
            holder.signup_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, SignupActivity.class);
                    activity.startActivity(intent);

                }
            });
            holder.login_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, plus one more for the footer when logged out.
        return kac.getloginstatus()?objects.size() + 1 :objects.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, and the footer is checked only when logged out; every
        // other position is a video.
        return isPositionHeader(position) ? TYPE_HEADER : !kac.getloginstatus()?isPositionFooter(position)?TYPE_FOOTER:TYPE_ITEM:TYPE_ITEM ;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    private boolean isPositionFooter(int position) {
        // size + 1 is the slot after the last video. When logged in the count is size + 1, so this
        // position is never reached.
        return position == objects.size() + 1 ;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View vi;
        TextView title_text, quiz_count;
        ImageView imageView, watch_img;
        RelativeLayout itemrel;
        int Holderid;
        Button signup_btn, login_btn;

        /**
         * Views are looked up only for the layout that viewType inflated; the header looks up
         * none.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_ITEM) {
                title_text = (TextView) itemView.findViewById(R.id.title_txt);
                imageView = (ImageView) itemView.findViewById(R.id.imageView1);
                watch_img = (ImageView) itemView.findViewById(R.id.watch_img);
                quiz_count = (TextView) itemView.findViewById(R.id.quizcount_txt);
                itemrel = (RelativeLayout) itemView.findViewById(R.id.relativeLayout1);
                Holderid = 1;
            } else if (viewType == TYPE_FOOTER) {
                signup_btn = (Button) itemView.findViewById(R.id.signup_btn);
                login_btn = (Button) itemView.findViewById(R.id.login_btn);
                Holderid = 2;
            } else {
                Holderid = 0;

            }
        }


    }

    /**
     * Callback that takes a row position; the adapter only stores the listener.
     */
    public interface OnitemclickListener {
        public void OnitemclickListener(int position);
    }
}
