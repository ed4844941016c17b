/*
 * Shows the downloaded videos as rows, each with a title, a summary and a thumbnail that Picasso
 * loads with rounded corners, falling back to a placeholder while it loads or if it fails. The
 * adapter keeps the list reference it was handed, so changes the caller makes to that list appear
 * on the next bind. A tap on a row's delete icon passes that row's position to the listener set
 * through setOnCardClickListner, which has to be registered before any delete tap because the
 * handler calls it directly.
 */
package kepl.com.video.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import kepl.com.video.R;
import kepl.com.video.activities.VideoPlayActivity;
import kepl.com.video.models.OfflineDetails;
import kepl.com.video.utils.RoundedTransformation;

public class OfflineVideoAdapter extends RecyclerView.Adapter<OfflineVideoAdapter.ViewHolder> {
    /**
     * Gets the position of a row whose delete icon was tapped.
     */
    private OfflineVideoAdapter.Onitemclick mListener;
    List<OfflineDetails> offlineData;
    Context context;

    public OfflineVideoAdapter(List<OfflineDetails> offlineData, Activity activity) {
        this.offlineData = offlineData;
        this.context = activity;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.offline_list_item, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // There is no header row here, so the adapter position indexes offlineData directly.
        holder.title.setText(offlineData.get(position).videoname);
        holder.desc.setText(offlineData.get(position).video_summary);

        Picasso.with(context).load(offlineData.get(position).video_thumbnail).placeholder(R.drawable.cover_pic_normal)
                .error(R.drawable.cover_pic_normal).transform(new RoundedTransformation(3, 0)).into(holder.thumb_img);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the position is handed over, so removing the entry and refreshing the list
                // are up to the listener.
                mListener.OnitemclickListener(position);
            }
        });
        // A tap on the row plays the video; the player finds the downloaded copy by its unique key.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoPlayActivity.class);
                intent.putExtra("video_id", offlineData.get(position).video_id);
                // Rows carry only video fields, so course, module, chapter and sequential are
                // always sent as the string "0".
                intent.putExtra("course_id", "0");
                intent.putExtra("module_id", "0");
                intent.putExtra("video_thumb", offlineData.get(position).video_thumbnail);
                intent.putExtra("video_name", offlineData.get(position).videoname);
                intent.putExtra("chap_id", "0");
                intent.putExtra("sequential", "0");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return offlineData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        // Your holder should contain a member variable
        // for any view that will be set as you render a row
        public TextView title;
        public TextView genre, desc;
        public ImageView delete, thumb_img;


        public ViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.textView1);
            this.desc = (TextView) view.findViewById(R.id.desc);
            this.delete = (ImageView) view.findViewById(R.id.delete);
            this.thumb_img = (ImageView) view.findViewById(R.id.imageView3);
        }


    }

    public void setOnCardClickListner(OfflineVideoAdapter.Onitemclick onCardClickListner) {
        mListener = onCardClickListner;
    }

    public interface Onitemclick {
        public void OnitemclickListener(int position);
    }
}
