/*
 * Drives an expandable list of scan findings: group 0 is a summary header, and the other groups
 * list threat entries and risk entries, each shown only while it is non-empty. groupTypes maps
 * each group position to its kind (0 header, 1 threatItems, 2 riskItems), and every count, child
 * lookup and view choice goes through it. selectedItems tracks the rows ticked for removal and
 * starts with every entry, and each redraw reports the overall tick state to the FullScanProxy
 * callback. Tapping a row opens an FsInfoDialog, which reports back through notifyRecord to drop
 * the entry at once, or through notifyDelete to queue it in pendingDeletes until deleteSelected
 * runs.
 */
package com.garbevan.cleaner.security.fullscan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.R;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.fullscan.activity.FullScanActivity;
import com.garbevan.cleaner.security.fullscan.activity.FullScanProxy;
import com.garbevan.cleaner.security.fullscan.activity.FullScanSafeActivity;
import com.garbevan.cleaner.security.fullscan.dialog.FsInfoDialog;
import com.garbevan.cleaner.security.threatinfo.ThreatInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 全盘扫描列表的Adapter
 */
public class FullScanAdapter extends BaseExpandableListAdapter implements FullScanAdapterProxy {

    /**
     * Used both as a plain Context and cast to Activity and FullScanActivity, so it must be a
     * FullScanActivity.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<ThreatInfo> threatItems;     //病毒/恶意应用软件列表
    private List<ThreatInfo> riskItems;       //风险应用、系统缺陷列表
    private List<ThreatInfo> selectedItems = new ArrayList<ThreatInfo>();   //要清除的项列表
    /**
     * Entries whose uninstall was started from the dialog; they stay in threatItems until
     * deleteSelected removes them and clears this list.
     */
    public List<ThreatInfo> pendingDeletes = new ArrayList<ThreatInfo>();
    /**
     * Receives the tick status, whether threats exist, and requests to re-expand groups after rows
     * are removed.
     */
    private FullScanProxy callback;

    //显示类型：如果不包含某种风险则不显示。主要分三类：空(0)，病毒用户风险(1)，系统缺陷风险(2)
    private List<Integer> groupTypes = new ArrayList<Integer>();


    /**
     * Stores the given lists by reference, so removals made here also change the caller's lists.
     */
    public FullScanAdapter(Context context, List<ThreatInfo> threatItems, List<ThreatInfo> riskItems, FullScanProxy callback) {
        // The header type is added first so that it always sits at position 0; for example, three
        // threats and no risks give groupTypes [0, 1].
        groupTypes.add(0);
        this.context = context;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.threatItems = threatItems;
        this.riskItems = riskItems;

        /**
         * 选中所有风险项
         * */
        selectedItems.addAll(this.threatItems);
        selectedItems.addAll(this.riskItems);

        // Groups are added in a fixed order, threats before risks, and only for non-empty lists.
        if (threatItems.size() > 0) {
            groupTypes.add(1);
        }

        if (riskItems.size() > 0) {
            groupTypes.add(2);
        }
    }

    /**
     * Returns null for the header group or any unknown type, which getGroupView treats as a group
     * without a usable check box.
     */
    private List<ThreatInfo> getListForGroup(int groupPos) {
        List<ThreatInfo> result = null;
        switch (groupTypes.get(groupPos)) {
            case 1:
                result = threatItems;
                break;
            case 2:
                result = riskItems;
                break;
        }
        return result;
    }

    /**
     * 显示风险/恶意应用信息
     */

    private void showInfoDialog(ThreatInfo threatInfo) {
        // The adapter passes itself as the dialog's FullScanAdapterProxy, so the dialog's buttons
        // call back into notifyRecord or notifyDelete.
        Dialog infoDialog = new FsInfoDialog(context, threatInfo, this);
        //Activity已结束时不显示对话框
        if (!((Activity) context).isFinishing()) {
            infoDialog.show();
        }
    }

    /**
     * Matches only entries of risk level 1 by package name, so addThreats skips an incoming result
     * whose package is already listed at that level.
     */
    private boolean containsThreat(VirusScanResult result) {
        for (ThreatInfo threat : threatItems) {
            if (threat.riskLevel == 1 && threat.packageName.equals(result.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps the number of ticked rows to a status for the callback: 2 when all are ticked, 0 when
     * none are, and 1 otherwise. With 5 entries, 5 ticked gives 2, 0 gives 0 and 3 gives 1; with
     * no entries, 0 equals the total, so the result is 2.
     */
    private void updateCheckButton() {
        int count = selectedItems.size();
        int totalCount = getTotalCount();
        int checkButtonStatus = 1;
        if (count == totalCount) {
            checkButtonStatus = 2;
        } else {
            if (count == 0) {
                checkButtonStatus = 0;
            } else {
                checkButtonStatus = 1;
            }
        }
        callback.checkButton(checkButtonStatus);
    }

    /**
     * When nothing is left, opens FullScanSafeActivity and finishes the current screen, which
     * requires the context to be a FullScanActivity.
     */
    private void removeEmptyGroups() {
        if (getTotalCount() == 0) {
            context.startActivity(new Intent(context, FullScanSafeActivity.class));
            ((FullScanActivity)context).finish();
        }
        // Walks backward from the last group and stops before index 0, so the header is never
        // removed and a removal does not shift indices still to be checked. With [0, 1, 2] and no
        // risks left, index 2 goes and [0, 1] remains.
        int i = groupTypes.size();
        while (i > 1) {
            i--;
            if (getChildrenCount(i) == 0) {
                groupTypes.remove(i);
            }
        }
    }


    public int getTotalCount() {
        return threatItems.size() + riskItems.size();
    }

    /**
     * Appends results not already listed as threats, then makes sure the threat group exists; the
     * group is inserted when absent even if every result was a duplicate.
     */
    public void addThreats(List<VirusScanResult> threats) {
        for (VirusScanResult item : threats) {
            if (!containsThreat(item)) {
                threatItems.add(new ThreatInfo(item, 1));
            }
        }
        // The threat group is inserted at index 1, after the header alone or ahead of any risk
        // group.
        if (groupTypes.size() < 2 || groupTypes.get(1) != 1) {
            groupTypes.add(1, 1);
        }

        notifyDataSetChanged();
    }

    /**
     * 返回已选中的项
     */
    public List<ThreatInfo> getSelectedItems() {
        return selectedItems;
    }


    /**
     * 移除等待删除（已发起卸载）的项
     */
    public void deleteSelected() {
        // Removes queued entries from threatItems only, since the dialog offers uninstall only for
        // risk level 1 entries.
        Iterator<ThreatInfo> iterator = pendingDeletes.iterator();
        while (iterator.hasNext()) {
            ThreatInfo selectedItem = iterator.next();
            threatItems.remove(selectedItem);
            if (selectedItems.contains(selectedItem)) {
                selectedItems.remove(selectedItem);
             }
        }
        // Clearing the queue keeps a later call from acting on the same entries again.
        pendingDeletes.clear();
        // Empty groups are dropped before the redraw so that their headers disappear, and the
        // callback then re-expands what is left.
        removeEmptyGroups();
        notifyDataSetChanged();
        callback.groupExpand();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The header group (type 0) has no children and yields null.
        List<ThreatInfo> list = null;
        switch (groupTypes.get(groupPosition)) {
            case 1:
                list = threatItems;
                break;
            case 2:
                list = riskItems;
                break;
            default:
                return null;
        }
        return list.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0, and hasStableIds returns false, so the list does not rely on
        // these ids.
        return 0;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A recycled row is reused when given, so any state set for a previous entry must be reset
        // below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fullscan_child_item, parent, false);
        }
        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.icon_item_fullscan_iv);
        TextView mTvName = (TextView) convertView.findViewById(R.id.tvName);
        TextView mTvPath = (TextView) convertView.findViewById(R.id.tvPath);
        TextView virusTextView = (TextView) convertView.findViewById(R.id.tvVirus);
        // Made visible on every bind because a recycled row may still have it hidden by a level 4
        // entry.
        virusTextView.setVisibility(View.VISIBLE);
        ImageView mCheckBtn = (ImageView) convertView.findViewById(R.id.btCheckBox);
        final ThreatInfo info = (ThreatInfo) getChild(groupPosition, childPosition);
        // Returns no view when the position maps to the header or to an unknown group type.
        if (info == null) {
            return null;
        }
        // Layout varies by risk level: level 1 shows label and package name, level 2 a prefixed
        // package name and the file path, level 3 label and file path, and level 4 puts the virus
        // name on the path line.
        switch (info.riskLevel) {
            case 1:
                if (info.img != null) {
                    iconImageView.setImageDrawable(info.img);
                } else {
                    iconImageView.setImageResource(R.drawable.fullscan_default_icon);
                }
                mTvName.setText(info.label);
                mTvPath.setText(info.packageName);
                virusTextView.setText(info.virusName);
                break;
            case 2:
                if (info.img != null) {
                    iconImageView.setImageDrawable(info.img);
                } else {
                    iconImageView.setImageResource(R.drawable.fullscan_default_icon);
                }
                mTvName.setText("[" + context.getResources().getString(R.string.risk_level) + "] " + info.packageName);
                mTvPath.setText(info.filePath);
                virusTextView.setText(info.virusName);
                break;
            case 3:
                if (info.img != null) {
                    iconImageView.setImageDrawable(info.img);
                } else {
                    iconImageView.setImageResource(R.drawable.fullscan_default_icon);
                }
                mTvName.setText(info.label);
                mTvPath.setText(info.filePath);
                virusTextView.setText(info.virusName);
                break;
            case 4:
                //隐藏病毒名一栏，病毒名显示在路径一行
                iconImageView.setImageDrawable(info.img);
                mTvName.setText(info.label);
                mTvPath.setText(info.virusName);
                virusTextView.setVisibility(View.GONE);
                break;
        }
        // The tick icon reflects membership in selectedItems, and the click handler sits on the
        // icon's parent container.
        mCheckBtn.setBackgroundResource(selectedItems.contains(info) ? R.drawable.btn_selected : R.drawable.btn_select);
        ((ViewGroup) mCheckBtn.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling redraws the whole list, so the group icon and, through getGroupCount,
                // the overall tick status both follow.
                if (selectedItems.contains(info)) {
                    selectedItems.remove(info);
                } else {
                    selectedItems.add(info);
                }
                notifyDataSetChanged();
            }
        });
        // Tapping the info area opens the detail dialog for this entry instead of toggling its
        // tick.
        LinearLayout infoLayout = (LinearLayout) convertView.findViewById(R.id.layout_child_hot_fullscan);
        infoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showInfoDialog(info);
            }
        });

        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // The header group falls through with 0 children.
        int result = 0;
        switch (groupTypes.get(groupPosition)) {
            case 1:
                result = threatItems.size();
                break;
            case 2:
                result = riskItems.size();
                break;
        }
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        // Runs on every layout pass, so the callback's tick status is refreshed whenever the list
        // redraws.
        updateCheckButton();
        return groupTypes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Position 0 is always the header; it is inflated fresh each time and tells the callback
        // whether any threat entries remain.
        if (groupPosition == 0) {
            View headerView = inflater.inflate(R.layout.fullscan_group_item, parent, false);
            TextView mTxtTime = (TextView) headerView.findViewById(R.id.txt_fullscan_time);
            LinearLayout fsTopLayout = (LinearLayout) headerView.findViewById(R.id.layout_fullscan_top);
            if (threatItems.size() > 0) {
                // One background color marks a list that holds threats, and another marks a list
                // holding only risks.
                fsTopLayout.setBackgroundColor(Color.parseColor("#FFDA4453"));
                callback.checkContain(true);
            } else {
                fsTopLayout.setBackgroundColor(Color.parseColor("#FFFC9551"));
                callback.checkContain(false);
            }
            // The string resource receives the total entry count as text; for example, 2 threats
            // and 1 risk give 3.
            mTxtTime.setText(String.format(context.getResources().getString(R.string.time_scanned), String.valueOf(getTotalCount())));
            return headerView;
        } else {
            // Other groups are also inflated fresh rather than reusing convertView.
            View groupView = inflater.inflate(R.layout.fullscan_group_child, parent, false);
            TextView mTvTitle = (TextView) groupView.findViewById(R.id.tvTitle);
            ImageView mCheckBtn = (ImageView) groupView.findViewById(R.id.btGroupCheckBox);
            ImageView expandImage = (ImageView) groupView.findViewById(R.id.btExpand);
            expandImage.setImageResource(isExpanded ? R.drawable.btn_group_minus : R.drawable.btn_group_plus);

            if (getChildrenCount(groupPosition) >= 0) {
                switch (groupTypes.get(groupPosition)) {
                    case 1:
                        // Titles carry the live count; for example, 4 threat entries give the
                        // threat title followed by (4).
                        mTvTitle.setText(context.getResources().getString(R.string.scan_threat) + " (" + getChildrenCount(groupPosition) + ")");
                        break;
                    case 2:
                        mTvTitle.setText(context.getResources().getString(R.string.head_risk) + " (" + getChildrenCount(groupPosition) + ")");
                        break;
                }

                final List<ThreatInfo> groupItems = getListForGroup(groupPosition);

                // A group with no backing list or no rows gets its check image cleared and no
                // click handler.
                if (groupItems == null || groupItems.size() <= 0) {
                    mCheckBtn.setImageDrawable(null);
                    return groupView;
                }

                // Counts the ticked rows of this group to pick the all, none or partial icon; 2 of
                // 3 ticked gives the partial icon.
                int selected = 0;
                for (ThreatInfo ti : groupItems) {
                    if (selectedItems.contains(ti)) {
                        selected++;
                    }
                }

                mCheckBtn.setBackgroundResource((selected == groupItems.size())
                        ? R.drawable.btn_selected : (selected == 0
                        ? R.drawable.btn_select : R.drawable.btn_intermediate));
                mCheckBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If every row of the group is ticked, the tap unticks them all; otherwise
                        // it ticks only the missing ones, so no entry is added twice.
                        if (selectedItems.containsAll(groupItems)) {
                            selectedItems.removeAll(groupItems);
                        } else {
                            for (ThreatInfo ti : groupItems) {
                                if (!selectedItems.contains(ti)) {
                                    selectedItems.add(ti);
                                }
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            return groupView;
        }
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows handle their own taps through listeners set in getChildView rather than through
        // child selection.
        return false;
    }


    @Override
    public void notifyDelete(ThreatInfo threatInfo) {
        // Only queues the entry; it stays visible until deleteSelected runs.
        pendingDeletes.add(threatInfo);
    }

    @Override
    public void notifyRecord(ThreatInfo threatInfo) {
        // Levels 1 to 3 live in threatItems and level 4 in riskItems, so the removal targets the
        // matching list; any other level removes nothing.
        switch (threatInfo.riskLevel) {
            case 1:
            case 2:
            case 3:
                threatItems.remove(threatInfo);
                break;
            case 4:
                riskItems.remove(threatInfo);
                break;
        }

        if (selectedItems.contains(threatInfo)) {
            selectedItems.remove(threatInfo);
        }


        // This may end the screen when the last entry is gone, and it runs before the redraw
        // below.
        removeEmptyGroups();

        this.notifyDataSetChanged();
        callback.groupExpand();
    }
}
