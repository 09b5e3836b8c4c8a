/*
 * Shows apps in an expandable list of two groups: group 0 lists primaryApps under the safe-apps
 * title and group 1 lists secondaryApps under the risk-apps title. Callers hand over both lists
 * with the setters, and the adapter keeps those references rather than copies. One selection,
 * checkedApps, spans both groups. Tapping a child row toggles one app, and tapping a group's check
 * icon toggles the whole group. Each change calls notifyDataSetChanged, so every group and child
 * view is rebuilt with fresh check icons. removeCheckedApps then deletes every selected app from
 * both lists.
 */
package com.garbevan.cleaner.security.appmanager.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.appmanager.dialog.ManagerInfoDialog;
import com.garbevan.cleaner.security.appmanager.struct.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class ManagerAdapter extends BaseExpandableListAdapter {

    /**
     * Maps group position to group type. Position 0 holds type 0 (primaryApps) and position 1
     * holds type 1 (secondaryApps), so its size of 2 is the group count.
     */
    private List<Integer> groupTypes = new ArrayList<>();
    private List<AppInfo> primaryApps;
    private List<AppInfo> secondaryApps;
    /**
     * Membership is tested with contains, so it depends on AppInfo equality. Both add paths check
     * contains first, so an app is never added twice.
     */
    private List<AppInfo> checkedApps = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    @Override
    public boolean hasStableIds() {
        // getGroupId and getChildId return 0 for every row, so the ids cannot identify rows and
        // must not be reported as stable.
        return false;
    }

    public ManagerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // The order of these adds fixes the screen order, with the primary group first.
        this.groupTypes.add(0);
        this.groupTypes.add(1);
    }

    public List<AppInfo> getCheckedApps() {
        return checkedApps;
    }

    public void setPrimaryApps(List<AppInfo> apps) {
        this.primaryApps = apps;
    }

    /**
     * Redraws only when something was actually selected, so clearing an empty selection costs
     * nothing.
     */
    public void clearChecked() {
        if (checkedApps != null && checkedApps.size() > 0) {
            checkedApps.clear();
            notifyDataSetChanged();
        }
    }

    public void setSecondaryApps(List<AppInfo> apps) {
        this.secondaryApps = apps;
    }

    /**
     * Both list setters must have been called before this runs, since each list is queried with
     * contains. Removing an app from the caller's list also changes that list for the caller.
     */
    public void removeCheckedApps() {
        if (checkedApps != null && checkedApps.size() > 0) {
            // The loop runs over this copy because checkedApps is changed inside it. Removing from
            // the list being walked by for-each would throw ConcurrentModificationException.
            List<AppInfo> selApps = new ArrayList<>();
            selApps.addAll(checkedApps);
            for (AppInfo appInfo : selApps) {
                if (this.primaryApps.contains(appInfo)) {
                    // List.remove(Object) drops only the first equal element.
                    this.primaryApps.remove(appInfo);
                }
                if (this.secondaryApps.contains(appInfo)) {
                    this.secondaryApps.remove(appInfo);
                }
                if (this.checkedApps.contains(appInfo)) {
                    this.checkedApps.remove(appInfo);
                }
            }
            selApps.clear();
            this.checkedApps.clear();

            notifyDataSetChanged();
        }
    }

    @Override
    public Object getChild(int parentPosition, int childPosition) {
        // The group's type picks the backing list. An unknown type yields null instead of a child.
        int type = this.groupTypes.get(parentPosition);
        List<AppInfo> items;
        switch (type) {
            case 0:
                items = this.primaryApps;
                break;
            case 1:
                items = this.secondaryApps;
                break;
            default:
                return null;
        }

        return items.get(childPosition);
    }

    @Override
    public long getChildId(int i, int i1) {
        return 0;
    }

    @Override
    public View getChildView(int parentPosition, int childPosition,
                             boolean b, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed-in view is ignored. Each row's
        // listeners therefore capture the AppInfo bound at that moment.
        final AppInfo appInfo = (AppInfo) getChild(parentPosition, childPosition);
        view = inflater.inflate(R.layout.layout_manager_listitem, viewGroup, false);

        View infoButton = view.findViewById(R.id.menu_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showInfoDialog(appInfo);
            }
        });

        ImageView iconImage = view.findViewById(R.id.manage_icon);
        TextView nameText = view.findViewById(R.id.manage_name);
        TextView verText = view.findViewById(R.id.manage_version);
        TextView sizeText = view.findViewById(R.id.manage_size);
        ImageView checkImage = view.findViewById(R.id.check_image);

        // Apps without an icon fall back to the default launcher image.
        if (appInfo.getIcon() == null) {
            iconImage.setImageResource(R.drawable.ic_launcher_default);
        } else {
            iconImage.setBackground(appInfo.getIcon());
        }
        nameText.setText(appInfo.getAppName());
        // The version name is placed into the tip_app_version resource template with
        // String.format.
        verText.setText(String.format(context.getResources().getString(R.string.tip_app_version), appInfo.getVersionName()));
        sizeText.setText(SizeFormatter
                .makeSizeToString(appInfo.getSize()));

        // The check icon reflects whether this app is currently in checkedApps.
        checkImage.setBackgroundResource(
                checkedApps.contains(appInfo) ? R.drawable.ic_check_selected : R.drawable.ic_check_unselected);
        ViewGroup parent = (ViewGroup) checkImage.getParent();
        // The click target is the container around the check image, so a tap anywhere in that
        // container toggles the app. notifyDataSetChanged then redraws both the row and its
        // group's tri-state icon.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkedApps.contains(appInfo)) {
                    checkedApps.remove(appInfo);
                } else {
                    checkedApps.add(appInfo);
                }
                notifyDataSetChanged();
            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int parentPosition) {
        // A group whose list has not been set yet counts as having zero children.
        int type = groupTypes.get(parentPosition);

        switch (type) {
            case 0:
                if (primaryApps != null) {
                    return primaryApps.size();
                } else {
                    return 0;
                }
            case 1:
                if (secondaryApps != null) {
                    return secondaryApps.size();
                } else {
                    return 0;
                }
            default:
                return 0;
        }
    }

    @Override
    public Object getGroup(int i) {
        // Group data is reached through getGroupItems instead of this method.
        return null;
    }

    @Override
    public int getGroupCount() {
        return groupTypes.size();
    }

    @Override
    public long getGroupId(int i) {
        return 0;
    }

    @Override
    public View getGroupView(int parentPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        // Inflated fresh on every call, like child rows. The fold indicator follows the expansion
        // state passed in by the list.
        view = inflater.inflate(R.layout.layout_item_parent, viewGroup, false);

        ImageView indicator = view.findViewById(R.id.parent_indicator);
        if (isExpanded) {
            indicator.setImageResource(R.drawable.ic_fold_opened);
        } else {
            indicator.setImageResource(R.drawable.ic_fold_closed);
        }

        TextView titleText = view.findViewById(R.id.parent_text);
        TextView sizeText = view.findViewById(R.id.parent_size);
        final ImageView checkImage = view.findViewById(R.id.parent_check);

        if (getChildrenCount(parentPosition) >= 0) {
            titleText.setText(getGroupTitle(parentPosition));
            sizeText.setText(getGroupSizeText(parentPosition));
            final List<AppInfo> groupItems = getGroupItems(parentPosition);

            // An empty or unset group shows no check icon and gets no click listener.
            if (groupItems != null && groupItems.size() > 0) {
                // Counts how many of this group's apps are selected. For example, 2 of 3 checked
                // gives selCount 2, which is neither 0 nor 3, so the group shows ic_check_indet.
                int selCount = 0;
                for (AppInfo app : groupItems) {
                    if (checkedApps.contains(app)) {
                        selCount += 1;
                    }
                }

                // 0: all checked, 1: none checked, 2: partly checked
                int selStatus = -1;
                if (selCount == groupItems.size()) {
                    selStatus = 0;
                } else {
                    if (selCount == 0) {
                        selStatus = 1;
                    } else {
                        selStatus = 2;
                    }
                }
                checkImage.setBackgroundResource(
                        selStatus == 0 ? R.drawable.ic_check_selected :
                                selStatus == 1 ? R.drawable.ic_check_unselected : R.drawable.ic_check_indet);

                checkImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // A fully checked group is cleared. Otherwise only the missing apps are
                        // added, so a group with 1 of 3 checked becomes fully checked after one
                        // tap. removeAll removes only this group's apps, so selections in the
                        // other group survive.
                        if (checkedApps.containsAll(groupItems)) {
                            checkedApps.removeAll(groupItems);
                        } else {
                            for (AppInfo app : groupItems) {
                                if (!checkedApps.contains(app)) {
                                    checkedApps.add(app);
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                });

            } else {
                checkImage.setImageDrawable(null);
            }
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }

    /**
     * The title carries the live child count. A primary group of 5 apps shows the safe-apps label
     * followed by " (5)".
     */
    private String getGroupTitle(int parentPosition) {
        int type = this.groupTypes.get(parentPosition);
        switch (type) {
            case 0:
                return context.getResources().getString(R.string.tip_safe_apps)
                        + " (" + getChildrenCount(parentPosition) + ")";
            case 1:
                return context.getResources().getString(R.string.tip_risk_apps)
                        + " (" + getChildrenCount(parentPosition) + ")";
            default:
                return "";
        }
    }

    /**
     * The context must be an Activity, because it is cast here. The dialog is not shown while that
     * activity is finishing, so no window is opened for a closing screen.
     */
    private void showInfoDialog(AppInfo app) {
        Dialog infoDialog = new ManagerInfoDialog(context, app);
        if (!((Activity) context).isFinishing()) {
            infoDialog.show();
        }
    }

    /**
     * Adds up the sizes of the group's apps and formats the total. Null entries are skipped.
     */
    private String getGroupSizeText(int parentPosition) {
        int type = groupTypes.get(parentPosition);
        List<AppInfo> items;
        switch (type) {
            case 0:
                items = primaryApps;
                break;
            case 1:
                items = secondaryApps;
                break;
            default:
                // An unknown type returns this literal rather than going through SizeFormatter.
                return "0MB";
        }
        // An unset list counts as empty, as in getChildrenCount.
        if (items == null) {
            return SizeFormatter.makeSizeToString(0);
        }
        // The running total is a long, so summing many large app sizes does not wrap as an int
        // would.
        long totalSize = 0;
        for (AppInfo app : items) {
            if (app != null) {
                totalSize += app.getSize();
            }
        }
        return SizeFormatter.makeSizeToString(totalSize);
    }

    /**
     * Returns the live backing list, not a copy. The group click listener captures it, so it sees
     * any later changes to that list.
     */
    private List<AppInfo> getGroupItems(int parentPosition) {
        int type = this.groupTypes.get(parentPosition);
        switch (type) {
            case 0:
                return this.primaryApps;
            case 1:
                return this.secondaryApps;
            default:
                return null;
        }
    }
}
