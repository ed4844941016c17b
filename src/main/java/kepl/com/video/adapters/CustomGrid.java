/*
 * Grid adapter for topics that shows each TopicData's name and image. It colors each cell by
 * whether its isSelected string equals "true", ignoring case. With from_type "library", a cell
 * becomes a rounded, text-only tile 150 pixels tall with the image hidden. Otherwise the cell is a
 * flat colored square whose image turns white when selected. Views are reused by keeping a
 * ViewHolder in the view's tag.
 */
package kepl.com.video.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import kepl.com.video.R;
import kepl.com.video.models.TopicData;

public class CustomGrid extends BaseAdapter {
    private Context mContext;
    List<TopicData> data;
    String from_type;

    public CustomGrid(Context c,List<TopicData> list,String type) {
        mContext = c;
        data = list;
        from_type = type;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // GridView passes back an old cell in convertView. A holder is created and tagged only for
        // a newly inflated cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textView = (TextView) convertView.findViewById(R.id.grid_text);
        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.grid_image);
        viewHolder.textView.setText(data.get(position).name);
        // Shows ic_mobile while loading and the system alert icon if loading fails. The load also
        // runs in library mode, where the image view is hidden.
        Picasso.with(mContext).load(data.get(position).image)
                .placeholder(R.drawable.ic_mobile)
                .error(android.R.drawable.ic_dialog_alert)
                .into(viewHolder.imageView);
        // The comparison ignores case; from_type must be non-null.
        if(from_type.equalsIgnoreCase("library")) {
            GradientDrawable shape =  new GradientDrawable();
            // GradientDrawable takes the radius in pixels, so corners are 8 px at every screen
            // density.
            shape.setCornerRadius( 8 );
            shape.setColor(mContext.getResources().getColor(R.color.colorAccent));
            convertView.setBackground(shape);
            viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.title_color));
            viewHolder.textView.setHeight(150);
            viewHolder.textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // The color is fully transparent, so the filter leaves the image unchanged.
            viewHolder.imageView.setColorFilter(Color.argb(0, 0, 0, 1)); //remove filter
            viewHolder.imageView.setVisibility(View.GONE);
            // Both branches set the background and text color, so a reused cell never keeps the
            // other state's colors.
            if(data.get(position).isSelected.equalsIgnoreCase("true")) {
                shape.setColor(mContext.getResources().getColor(R.color.colorPrimary));
                convertView.setBackground(shape);
                viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            }
            else{
                shape.setColor(mContext.getResources().getColor(R.color.colorAccent));
                convertView.setBackground(shape);
                viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.title_color));
            }
        }else {
            if (data.get(position).isSelected.equalsIgnoreCase("true")) {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                // An opaque white filter paints every visible pixel of the image white against the
                // primary-colored background.
                viewHolder.imageView.setColorFilter(Color.argb(255, 255, 255, 255));
            } else {
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
                viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.title_color));
                // A transparent filter replaces the white one a reused, formerly selected cell may
                // still carry.
                viewHolder.imageView.setColorFilter(Color.argb(0, 0, 0, 1));
            }
        }
        return convertView;
    }

    static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
