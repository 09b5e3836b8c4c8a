/*
 * Shows deep-clean scan results as an expandable list of four fixed groups: logs, folders, APKs,
 * and a cache group for zip and thumbnail entries. The constructor sorts the shared FileEntry list
 * into per-group CleanItem lists, sums each group's bytes and seeds a ProgressCounter of total and
 * checked children for each group. Child and group checkboxes write FileEntry.selected through
 * each item's itemIndex and adjust the matching counter. They then call notifyDataSetChanged and
 * have scanView refresh its clean summary. Tapping a child row opens an info dialog, and the
 * context is cast to Activity when showing it.
 */
package com.garbevan.cleaner.security.deepclean.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.aisecurity.R;
import com.garbevan.cleaner.security.aisecurity.util.FileCopyUtil;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.deepclean.dialog.DcleanInfoDialog;
import com.garbevan.cleaner.security.deepclean.struct.CleanItem;
import com.garbevan.cleaner.security.deepclean.struct.FileEntry;
import com.garbevan.cleaner.security.deepclean.struct.ProgressCounter;
import com.garbevan.cleaner.security.deepclean.util.DeepCleanUtil;
import com.garbevan.cleaner.security.deepclean.view.DeepCleanScanView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeepCleanAdapter extends BaseExpandableListAdapter {

    /**
     * Shared with the caller; every CleanItem keeps an itemIndex into this list, and selection
     * lives in FileEntry.selected rather than in the adapter.
     */
    private CopyOnWriteArrayList<FileEntry> items = new CopyOnWriteArrayList<>();
    /**
     * Byte totals per group, summed once in loadItems and shown in the group headers; selecting
     * items does not change them.
     */
    private long logSize = 0;
    private long folderSize = 0;
    private long apkSize = 0;
    private long cacheSize = 0;
    private ArrayList<CleanItem> logItems = new ArrayList<>();
    private ArrayList<CleanItem> folderItems = new ArrayList<>();
    private ArrayList<CleanItem> apkItems = new ArrayList<>();
    private ArrayList<CleanItem> cacheItems = new ArrayList<>();
    /**
     * One ProgressCounter per group, holding total children and how many are checked, kept in step
     * by the child and group click handlers.
     */
    private ArrayList<ProgressCounter> groupInfos = new ArrayList<>();
    private ArrayList<ArrayList<CleanItem>> childItems = new ArrayList<>();
    private String[] groupTitles;
    private final Context context;
    private final LayoutInflater inflater;
    private DeepCleanUtil cleanUtil;
    private DeepCleanScanView scanView;

    public DeepCleanAdapter(CopyOnWriteArrayList<FileEntry> items, String[] groups,
                                Context context, DeepCleanScanView scanView) {
        this.context = context;
        this.inflater = (LayoutInflater) this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.groupTitles = groups;
        this.scanView = scanView;
        this.cleanUtil = new DeepCleanUtil(context);

        // With a null or empty list loadItems is skipped, but the four groups and counters are
        // still created, each empty.
        if(this.items != null && this.items.size() > 0) {
            loadItems();
        }
        // Index order 0 log, 1 folder, 2 APK, 3 cache matches childItems below and the switch in
        // getGroupView.
        this.groupInfos.add(0, new ProgressCounter(this.countItems(this.logItems),
                this.countChecked(this.logItems)));
        this.groupInfos.add(1, new ProgressCounter(this.countItems(this.folderItems),
                this.countChecked(this.folderItems)));
        this.groupInfos.add(2, new ProgressCounter(this.countItems(this.apkItems),
                this.countChecked(this.apkItems)));
        this.groupInfos.add(3, new ProgressCounter(this.countItems(this.cacheItems),
                this.countChecked(this.cacheItems)));
        this.childItems.add(0, this.logItems);
        this.childItems.add(1, this.folderItems);
        this.childItems.add(2, this.apkItems);
        this.childItems.add(3, this.cacheItems);
    }

    /**
     * Counts children whose FileEntry, found by itemIndex, is selected; the result seeds a group's
     * checked count.
     */
    private int countChecked(ArrayList<CleanItem> list) {
        int count = 0;
        for(CleanItem item: list) {
            if(this.items.get(item.itemIndex).selected) {
                count++;
            }
        }
        return count;
    }

    private int countItems(ArrayList<CleanItem> list) {
        if(list != null) {
            return list.size();
        }

        return 0;
    }

    /**
     * Returns null for a null list; an idx outside the list throws.
     */
    private Object itemAt(ArrayList<CleanItem> list, int idx) {
        if(list != null) {
            return list.get(idx);
        }

        return null;
    }

    private void loadItems() {
        this.logSize = 0;
        this.folderSize = 0;
        this.apkSize = 0;
        this.cacheSize = 0;

        // The loop index i becomes the item's itemIndex, so the link back to items holds only
        // while items keeps its order.
        for(int i = 0; i < this.items.size(); i++) {
            FileEntry entry = this.items.get(i);
            if(entry == null) {
                continue;
            }

            // Zip and thumbnail entries both go to the cache group; any other suffix appears in no
            // group.
            switch(entry.suffix) {
                case FILE_SUFFIX_LOG:
                    if(entry.file != null) {
                        this.logItems.add(this.cleanUtil.createFileItem(this.context,
                                entry.file, i));
                        this.logSize += entry.file.length();
                    }
                    break;

                case FILE_SUFFIX_FOLDER:
                    if(entry.file != null) {
                        this.folderItems.add(this.cleanUtil.createFolderItem(this.context,
                                entry.file, i));
                        this.folderSize += FileCopyUtil.getFolderSize(entry.file);
                    }
                    break;

                case FILE_SUFFIX_APK:
                    if(entry.file != null) {
                        this.apkItems.add(this.cleanUtil.createFileItem(this.context,
                                entry.file, i));
                        this.apkSize += entry.file.length();
                    }
                    break;

                case FILE_SUFFIX_ZIP:
                    if(entry.file != null) {
                        this.cacheItems.add(this.cleanUtil.createFileItem(this.context,
                                entry.file, i));
                        this.cacheSize += entry.file.length();
                    }
                    break;

                case FILE_SUFFIX_THUM:
                    // Thumbnail items are added without a file check, and their size comes from
                    // the DCLEAN_THUM_SIZE preference, 0 when unset.
                    this.cacheItems.add(this.cleanUtil.createThumbnailItem(this.context, i));
                    this.cacheSize += AppHelper.getPreferences(this.context, "DCLEAN_THUM_SIZE", 0L);
                    break;

                default:
                    break;
            }
        }
    }

    //必须重写，展开的子视图不能点击，因为要处理自定义的点击事件。
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Returns false without a dialog when the entry has no file; otherwise it builds the dialog
     * and returns true, even when the activity is finishing and nothing is shown.
     */
    private boolean showInfoDialog(final CleanItem item) {
        FileEntry entry = items.get(item.itemIndex);
        if(entry.file == null) {
            return false;
        }

        String path = entry.file.getAbsolutePath();
        if(path == null) {
            path = "/";
        }
        // Formats lastModified as day/month/year with 24-hour time in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        String time = format.format(entry.file.lastModified());
        if(time == null) {
            time = format.format(new Date());
        }

        DcleanInfoDialog dialog = new DcleanInfoDialog(context);
        dialog.setName(item.title);
        dialog.setPathLabel(context.getString(R.string.path_label) + "  " + path);
        dialog.setSizeLabel(context.getString(R.string.size_label) + "  " + SizeFormatter.makeSizeToString(item.size));
        dialog.setTimeLabel(context.getString(R.string.time_label) + "  " + time);
        dialog.setCancelListener(context.getString(R.string.button_ok), null);
        dialog.setIcon(item.icon);
        if (!((Activity) context).isFinishing())
            dialog.show();

        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Only groups 0 to 3 exist in childItems; other positions give null, which getChildView
        // turns into a null view.
        if(groupPosition < 0 || groupPosition > 3) {
            return null;
        }

        return this.itemAt(this.childItems.get(groupPosition), childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position alone, so ids repeat across groups; hasStableIds returns false to
        // match.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View viewChild, ViewGroup parent) {
        if (viewChild == null) {
            viewChild = inflater.inflate(R.layout.deepclean_scan_item, parent, false);
        }

        // The CleanItem and its FileEntry are captured by the listeners below, so each bind
        // replaces the handlers on a recycled view.
        final CleanItem child = (CleanItem)this.getChild(groupPosition, childPosition);
        if(child == null) {
            return null;
        }
        final FileEntry entry = this.items.get(child.itemIndex);

        LinearLayout cleanLayout = (LinearLayout) viewChild.findViewById(R.id.clean_button);
        ImageView iconView = (ImageView) viewChild.findViewById(R.id.img_file_icon_id);
        //清理项图标设置
        iconView.setBackground(child.icon);

        //清理项标题设置
        TextView title = (TextView)viewChild.findViewById(R.id.item_name);
        title.setText(child.title);
        //清理项详细描述设置
        TextView subtitle = (TextView)viewChild.findViewById(R.id.item_desc);
        subtitle.setText(child.subtitle);
        //清理项大小设置
        TextView sizeText = (TextView)viewChild.findViewById(R.id.filesize_text);
        sizeText.setText(SizeFormatter.makeSizeToString(child.size));
        //为清理项的选取按钮背景资源设置
        final ImageView checkBox = (ImageView)viewChild.findViewById(R.id.item_checked);
        checkBox.setBackgroundResource(entry.selected ? R.drawable.checkbox_allcheck
                : R.drawable.allcheck);
        //对清理项的选取按钮添加点击监听器
        ((ViewGroup)checkBox.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新清理选取按钮背景，如果之前是未选中的，则将其设为选中状态
                //否则，将之前选中的改为未选中
                entry.selected ^= true;
                // Toggling and counting together keep the group's done count equal to its number
                // of selected children, which decides the group checkbox image.
                if(entry.selected) {
                    //递增已选中计数
                    groupInfos.get(groupPosition).increment();
                } else {
                    //递减已选中计数
                    groupInfos.get(groupPosition).decrement();
                }
                // Redraws children and group headers; scanView then recomputes its clean summary
                // from the new selection.
                notifyDataSetChanged();
                //更新清理概要信息
                scanView.getCleanInfo();
            }
        });
        //清理项视图点击监听器，调用 showInfoDialog
        cleanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result is ignored, so for an entry without a file the click does
                // nothing.
                showInfoDialog(child);
            }
        });

        return viewChild;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(groupPosition < 0 || groupPosition > 3) {
            return 0;
        }

        return countItems(childItems.get(groupPosition));
    }

    @Override
    public Object getGroup(int groupPosition) {

        // No range check: a position outside groupTitles throws.
        return groupTitles[groupPosition];
    }

    @Override
    public int getGroupCount() {

        // Group count follows groupTitles, while groupInfos and childItems hold four entries each,
        // so getGroupView needs positions 0 to 3.
        return groupTitles.length;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View viewGroup, ViewGroup parent) {
        if (viewGroup == null) {
            viewGroup = inflater.inflate(R.layout.deepclean_scan_info, parent, false);
        }

        TextView sizeText = (TextView)viewGroup.findViewById(R.id.deep_clean_item_size);
        ImageView markView = (ImageView) viewGroup.findViewById(R.id.deep_clean_item_icon);
        ImageView checkView = (ImageView) viewGroup.findViewById(R.id.checked_area);
        // Positions other than 0 to 3 leave the icon and size of a recycled view unchanged.
        switch (groupPosition) {
            case 0:
                markView.setImageResource(R.drawable.virus_picture);
                sizeText.setText(SizeFormatter.makeSizeToString(logSize));
                break;

            case 1:
                markView.setImageResource(R.drawable.virus_delete_folder);
                sizeText.setText(SizeFormatter.makeSizeToString(folderSize));
                break;

            case 2:
                markView.setImageResource(R.drawable.trash_app);
                sizeText.setText(SizeFormatter.makeSizeToString(apkSize));
                break;

            case 3:
                markView.setImageResource(R.drawable.virus_temp_3);
                sizeText.setText(SizeFormatter.makeSizeToString(cacheSize));
                break;

        }
        TextView title = (TextView) viewGroup.findViewById(R.id.deep_clean_title);
        title.setText(groupTitles[groupPosition]);
        //根据该分类清理项选择情况设置不同背景图片
        checkView.setImageResource((this.groupInfos.get(groupPosition).checkStatus() ==
                ProgressCounter.ALLCHECK) ? R.drawable.checkbox_allcheck
                : (this.groupInfos.get(groupPosition).checkStatus() ==
                ProgressCounter.NOCHECK) ? R.drawable.allcheck
                : R.drawable.checkbox_intermediatecheck);

        //为同组列表中的全选按钮添加点击监听器
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 如果当前该分类下的所有清理项都已选中，则将其设为全不选，否则将其设为全选状态。
                 * 如果全不选，则需要将该类别下的所有子项的选中情况设为 false;
                 * 同时要将子项中相应概要信息也设为 false；
                 * 否则将其设为全选状态，将其子项选中情况都设为 true;同时要将
                 * 子项的概要信息同时更新；
                 */
                if(groupInfos.get(groupPosition).checkStatus() ==
                        ProgressCounter.ALLCHECK) {
                    // Going from all checked to none, done drops to 0 and every child's entry is
                    // deselected.
                    groupInfos.get(groupPosition).done = 0;
                    for(CleanItem item: childItems.get(groupPosition)) {
                        items.get(item.itemIndex).selected = false;
                    }
                } else {
                    // Partial or none goes to all: for example, 2 of 3 checked becomes done = 3,
                    // with all three entries selected.
                    groupInfos.get(groupPosition).done =
                            groupInfos.get(groupPosition).total;
                    for(CleanItem item: childItems.get(groupPosition)) {
                        items.get(item.itemIndex).selected = true;
                    }
                }
                notifyDataSetChanged();
                //刷新清理概要信息
                scanView.getCleanInfo();
            }
        });

        return viewGroup;
    }

    @Override
    public boolean hasStableIds() {

        // Ids are positions, not tied to items, so they are not stable.
        return false;
    }
}
