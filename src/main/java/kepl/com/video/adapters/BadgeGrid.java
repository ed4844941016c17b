/*
 * Adapts a list of Badges to a grid. The count and items come straight from the list, and the item
 * id is the position. getView fills one cell with the badge's name and an opacity.
 */
package kepl.com.video.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kepl.com.video.R;
import kepl.com.video.models.Badges;

/**
 * The dashboard's badge grid: one cell per badge, in list order, with its name under the badge;
 * a badge whose locked flag is not "0" is shown faded.
 */
public class BadgeGrid extends BaseAdapter {
    private Context mContext;
    List<Badges> data;

    public BadgeGrid(Context c, List<Badges> list) {
        mContext = c;
        data = list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused; only a missing one is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.badge_grid_item, parent, false);
        }
        TextView badge_name = (TextView) convertView.findViewById(R.id.badge_txt);
        ImageView badge_img = (ImageView) convertView.findViewById(R.id.badge_img);
        badge_name.setText(data.get(position).badge_name);
        // Exactly "0" gives full opacity; any other value, null included, gives 0.3, so "1" shows
        // faded.
        badge_img.setAlpha("0".equals(data.get(position).locked) ? 1f : 0.3f);
        return convertView;
    }
}
