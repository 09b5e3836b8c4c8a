/*
 * Backs a list of saved games followed by one trailing "add" tile. The caller supplies the games
 * with setApps and a menu listener with setMenuItemClickListener, and getView then builds each row
 * and wires up its clicks. Tapping a game's icon launches that game by package name. Tapping its
 * action area stores the game as the selected app and opens a one-item remove menu; clicks on that
 * menu go to the supplied listener, which can read the game back through getSelectedApp. Either
 * tap on the trailing tile opens AddInstalledActivity.
 */
package com.garbevan.cleaner.security.gameboost.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.ImageUtils;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;
import com.garbevan.cleaner.security.gameboost.activity.AddInstalledActivity;

import java.util.List;

public class AddGamesInAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context = null;
    private List<AppInfo> apps;
    /**
     * Set just before the remove menu is shown, so it names the game whose menu was opened last;
     * it stays null until the first menu opens.
     */
    private AppInfo selectedApp;

    public AddGamesInAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public AppInfo getSelectedApp() {
        return this.selectedApp;
    }

    /**
     * Passed unchanged to every popup menu, so it must be set before a game's action area is
     * tapped for the remove choice to do anything here.
     */
    private PopupMenu.OnMenuItemClickListener menuItemClickListener;

    public void setMenuItemClickListener(PopupMenu.OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    /**
     * One extra slot holds the add tile: with 3 games the count is 4 and position 3 is the tile.
     * With no list set the count is 0, so even the tile is hidden.
     */
    public int getCount() {
        return this.apps != null ? this.apps.size() + 1 : 0;
    }

    /**
     * The add tile has no backing item, so its position returns null.
     */
    public Object getItem(int position) {
        return position < this.apps.size() ? this.apps.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no icon, text or
        // listener carries over from another row.
        convertView = this.inflater.inflate(R.layout.game_single_add_item, parent, false);
        ImageView icon = (ImageView) convertView.findViewById(R.id.game_icon);
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The position is checked against the list when the click happens, not when the
                // row was built.
                if (position < AddGamesInAdapter.this.apps.size()) {
                    AppInfo app = apps.get(position);
                    if (app != null) {
                        AppHelper.launchApp(context, app.getPackageName());
                    }
                } else {
                    Intent intent = new Intent(AddGamesInAdapter.this.context, AddInstalledActivity.class);
                    AddGamesInAdapter.this.context.startActivity(intent);
                }

            }
        });
        TextView title = (TextView) convertView.findViewById(R.id.game_title);
        ImageView actionButton = (ImageView) convertView.findViewById(R.id.add_game_ext);
        LinearLayout actionWrap = (LinearLayout) convertView.findViewById(R.id.add_game_layout);
        actionWrap.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                if (position < AddGamesInAdapter.this.apps.size()) {
                    // Stored before the menu is built because the listener receives only the menu
                    // item, so it finds the game through getSelectedApp.
                    AddGamesInAdapter.this.selectedApp = AddGamesInAdapter.this.apps.get(position);
                    if (AddGamesInAdapter.this.selectedApp != null) {
                        PopupMenu menu = new PopupMenu(AddGamesInAdapter.this.context, view);
                        // Group, id and order are all 0, so the listener sees item id 0 for the
                        // remove choice.
                        menu.getMenu().add(0, 0, 0, AddGamesInAdapter.this.context.getResources().getString(R.string.games_click_to_remove));
                        menu.setOnMenuItemClickListener(AddGamesInAdapter.this.menuItemClickListener);
                        menu.show();
                    }
                } else {
                    Intent intent = new Intent(AddGamesInAdapter.this.context, AddInstalledActivity.class);
                    AddGamesInAdapter.this.context.startActivity(intent);
                }

            }
        });
        if (position < this.apps.size()) {
            AppInfo appInfo = this.apps.get(position);
            if (appInfo != null) {
                try {
                    Drawable drawable = ImageUtils
                            .byteArrayToDrawable(appInfo.getIconBytes());
                    // If decoding the icon bytes throws, the generic Android icon is shown
                    // instead.
                    icon.setBackground(drawable);
                } catch (Exception ex) {
                    icon.setBackgroundResource(R.drawable.icon_android);
                }

                title.setText(appInfo.getAppName());
                actionButton.setBackgroundResource(R.drawable.ic_launcher);
            }
        } else {
            // The tile sets an image resource while game rows set a background, and the action
            // button's background is cleared with 0 so the tile shows no badge.
            icon.setImageResource(R.drawable.icon_add_game);
            title.setText(this.context.getResources().getString(R.string.games_click_to_add));
            actionButton.setBackgroundResource(0);
        }

        return convertView;
    }
}
