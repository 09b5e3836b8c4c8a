/*
 * Shows hot games, each row with an icon, a name, up to three category tags and a weekly count.
 * Rows are recycled through a ViewHolder kept as the view's tag, so each bind sets again every
 * field that can differ between games. The games come from setGames, and with none set the list is
 * empty.
 */
package com.garbevan.cleaner.security.gameboost.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.appinfo.AppInfo;

import java.util.List;

public class HotGameAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;

    public HotGameAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    private Context context = null;
    private List<AppInfo> games;

    public void setGames(List<AppInfo> games) {
        this.games = games;
    }

    public int getCount() {
        return games != null ? games.size() : 0;
    }

    public Object getItem(int position) {
        return this.games.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Rows are inflated with attachToRoot false because the list attaches child views itself;
        // the parent only supplies layout parameters.
        boolean attachToRoot = false;
        ViewHolder viewHolder = null;
        // A new row has its child views looked up once and cached in a ViewHolder, while a
        // recycled row reads them back from its tag and skips the lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.game_single_item, viewGroup, attachToRoot);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.game_single_icon);
            viewHolder.title = (TextView) convertView.findViewById(R.id.game_single_title);
            viewHolder.tag1 = (TextView) convertView.findViewById(R.id.game_single_cat_1);
            viewHolder.tag2 = (TextView) convertView.findViewById(R.id.game_single_cat_2);
            viewHolder.tag3 = (TextView) convertView.findViewById(R.id.game_single_cat_3);
            viewHolder.weekly = (TextView) convertView.findViewById(R.id.game_weekly);
            // The else branch below reads this tag, so it must be set on every newly inflated row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AppInfo item = (AppInfo) this.getItem(position);
        // A null game leaves the row untouched, so a recycled row keeps the earlier game's
        // content.
        if (item != null) {
            // Icon priority: decoded icon bytes, then a nonzero icon resource id,
            // then the generic Android icon. Each sets the image, so a recycled row's icon is replaced.
            if (item.getIconBytes() != null) {
                Drawable drawable = ImageUtils
                        .byteArrayToDrawable(item.getIconBytes());
                viewHolder.icon.setImageDrawable(drawable);
            } else if (item.getIconResId() != 0) {
                viewHolder.icon.setImageResource(item.getIconResId());
            } else {
                viewHolder.icon.setImageResource(R.drawable.icon_android);
            }

            viewHolder.title.setText(item.getLabel());
            // A recycled row may show an earlier game's second and third tags; they start blank.
            viewHolder.tag2.setText("");
            viewHolder.tag2.setBackground(null);
            viewHolder.tag3.setText("");
            viewHolder.tag3.setBackground(null);
            // The categories are comma-separated tags, e.g. "RPG, Action" gives the tags "RPG"
            // and "Action" after trimming.
            String[] tags = item.getCategories().split(",");
            // split never returns null, and gives an empty array only for a string of nothing but
            // commas, such as ",,"; an empty value yields one empty tag instead.
            if (tags == null || tags.length <= 0) {
                // The first tag then shows the fixed text "funny" with the usual tag background.
                viewHolder.tag1.setText("funny");
                viewHolder.tag1.setBackgroundResource(R.drawable.shape_boost_ar);
            } else {
                // With three or more tags the default branch shows the first three and drops the
                // rest, e.g. "RPG, Action, Puzzle, Sport" shows RPG, Action and Puzzle. With two
                // tags or one, only those are styled and the remaining tags stay blank from the
                // reset above.
                switch (tags.length) {
                    default:
                        viewHolder.tag1.setText(tags[0].trim());
                        viewHolder.tag1.setBackgroundResource(R.drawable.shape_boost_ar);
                        viewHolder.tag2.setText(tags[1].trim());
                        viewHolder.tag2.setBackgroundResource(R.drawable.shape_boost_ar);
                        viewHolder.tag3.setText(tags[2].trim());
                        viewHolder.tag3.setBackgroundResource(R.drawable.shape_boost_ar);
                        break;
                    case 2:
                        viewHolder.tag1.setText(tags[0].trim());
                        viewHolder.tag1.setBackgroundResource(R.drawable.shape_boost_ar);
                        viewHolder.tag2.setText(tags[1].trim());
                        viewHolder.tag2.setBackgroundResource(R.drawable.shape_boost_ar);
                        break;
                    case 1:
                        // When categories is empty this case applies too, so tag1 gets the tag
                        // background but no text.
                        viewHolder.tag1.setText(tags[0].trim());
                        viewHolder.tag1.setBackgroundResource(R.drawable.shape_boost_ar);
                }
            }

            // e.g. a weekly value of 12 shows "12 weekly".
            viewHolder.weekly.setText(item.getWeekly() + " weekly");
        }

        return convertView;
    }

    /**
     * Holds a row's child views so recycled rows skip findViewById; it is stored with setTag and
     * fetched with getTag.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView tag1;
        public TextView tag2;
        public TextView tag3;
        public TextView weekly;
    }
}
