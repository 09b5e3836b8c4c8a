/*
 * Shows scan results in two lists: threats, which are database entries of safe type "black" that
 * are not ignored, and suspicious records loaded from the "SUSPICIOUS LIST" preference as JSON. A
 * threat row's delete button either deletes an EICAR test file directly or opens the system
 * uninstall screen; its detail button asks to drop the stored record. Tapping a suspicious record
 * clears the clipboard or starts a cache cleanup thread, then removes the record and saves the
 * list back. "Clear all" handles every record and queues every threat into pendingThreats, which
 * processNextPending uninstalls one at a time, resuming from onActivityResult with request code 2.
 * refreshUi recomputes the totals after each change and opens SafeActivity once nothing is left.
 */
package com.garbevan.cleaner.security.scan.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.BaseActivity;
import com.garbevan.cleaner.security.aisecurity.database.RecordDatabase;
import com.garbevan.cleaner.security.aisecurity.dialog.ComDialogFormat;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.scanner.RecordJsonWriter;
import com.garbevan.cleaner.security.scan.dialog.DangerInfoDialog;
import com.garbevan.cleaner.security.scan.struct.SuspiciousRecord;
import com.garbevan.cleaner.security.suspicious.SuspiciousRecordAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DangerActivity extends BaseActivity {
    private ListView dangerListView = null;
    private ListView recordListView = null;
    private LayoutInflater inflater = null;
    /**
     * 显示Record列表的适配器
     */
    private SuspiciousRecordAdapter recordAdapter = null;
    /**
     * Filled from preferences in onCreate and handed to recordAdapter there, so it is changed in
     * place; each change is followed by recordAdapter.notifyDataSetChanged() and a save of the
     * list back to "SUSPICIOUS LIST".
     */
    private ArrayList<SuspiciousRecord> records = new ArrayList<SuspiciousRecord>();
    /**
     * 该列表保存发现的威胁程序
     */
    private ArrayList<VirusScanResult> threats = new ArrayList<VirusScanResult>();
    
    
    /**
     * 该列表保存着待处理的威胁程序
     */
    private ArrayList<VirusScanResult> pendingThreats = new ArrayList<VirusScanResult>();
    /**
     * Set by removeThreatAt just before an uninstall screen is opened; onActivityResult reads it
     * afterwards to decide whether that threat is gone, so only one uninstall can be tracked at a
     * time.
     */
    private VirusScanResult selectedThreat = new VirusScanResult();
    private TextView summaryText = null;
    private TextView statusText = null;
    /**
     * Hidden only when real-time protection is on and the first-scan flag is off; see refreshUi.
     */
    private View safeBanner = null;

    /**
     * Its background is red while any threat is listed and green otherwise.
     */
    private LinearLayout statusContainer = null;

    /**
     * 删除威胁应用
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 获取当前的ListView行位置
            Integer position = (Integer) v.getTag(); 
            // The tag can be stale if the list shrank after the row was bound, so out-of-range
            // positions are dropped. Request code 1 marks a manual uninstall: onActivityResult
            // checks it but does not advance the pending queue.
            if (position != null && position >= 0 && position < threats.size()) {
                removeThreatAt(position, 1);
            }
        }
    };
    
    /**
     * 处理全部嫌疑项
     */
    private View.OnClickListener clearAllClickListener = new View.OnClickListener() {
        public void onClick(View v) {
        	 // The cleanup thread started by handleRecord runs in the background, so the list is
        	 // cleared without waiting for it.
        	 for (SuspiciousRecord record : records) {
                 handleRecord(record);
             }
        	 //清空list集合
        	 records.clear();
             recordAdapter.notifyDataSetChanged();
             
            // 保存suspicious到配置文件
            AppHelper.setPreferences(DangerActivity.this,"SUSPICIOUS LIST",RecordJsonWriter.SuspiciousRecordToString(records));

            
        	//将pendingThreats清空，接着，将threats中的键值全部添加进pendingThreats中
			pendingThreats.clear();
			// A copy is taken so that removals from threats during processing do not change the
			// order of the queue.
			pendingThreats.addAll(threats);

            // Turning protection on and the first-scan flag off removes the extra count refreshUi
            // adds for disabled protection and hides the safe banner.
            AppHelper.setPreferences(DangerActivity.this, "SETTING_REAL_TIME_PROTECTION", true);
            AppHelper.setPreferences(DangerActivity.this, "IS_FIRST_SCAN", false);

            // If no threats are listed either, refreshUi opens SafeActivity and finishes, and
            // processNextPending then returns at once on the empty queue.
            refreshUi();
            // 开始自动处理
  			processNextPending();
        	
        }
    };

    private BaseAdapter threatAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return threats.size();
        }

        @Override
        public Object getItem(int position) {
            return threats.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; rows find their threat through the position tags on their buttons.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {                
                // Listeners are attached only when a row is first inflated, so they cannot capture
                // the position; it is read from the button tags instead.
                convertView = inflater.inflate(R.layout.adapter_scan_threat_item, null);
                
                ThreatViewHolder holder = new ThreatViewHolder();
                holder.icon = (ImageView)convertView.findViewById(R.id.scan_threat_item_icon);
                holder.nameView = (TextView)convertView.findViewById(R.id.scan_threat_item_name);
                holder.infoView = (TextView)convertView.findViewById(R.id.scan_threat_item_vender);
                holder.deleteButton = (Button)convertView.findViewById(R.id.scan_threat_item_delete);
                holder.detailButton = (Button)convertView.findViewById(R.id.scan_threat_item_detail);
                holder.deleteButton.setOnClickListener(deleteClickListener);
                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {     
                        // The position is read from the tag, since this row may have been recycled
                        // for another one. Skips the click if the list has shrunk below it.
                        Integer position = (Integer) v.getTag();
                        if (position != null && threats.size() > position) {
                            // Kept in a field because confirmDeleteListener runs later, when the
                            // dialog's positive button is pressed.
                            pendingDeleteThreat = threats.get(position);
                            showDeleteDialog();
                        }
                    }
                });
                
                convertView.setTag(holder);
            }
            
            VirusScanResult result = threats.get(position);
            if (result != null) {
                ThreatViewHolder holder = (ThreatViewHolder)convertView.getTag();
                holder.icon.setBackground(result.icon);
                holder.nameView.setText(result.label);
                holder.infoView.setText(getResources().getString(R.string.is_suspicious) + " " + result.virusName);
                // The tags are rewritten on every bind because rows are recycled.
                // deleteClickListener and the detail listener read the position back from them.
                holder.deleteButton.setTag(Integer.valueOf(position));
                holder.detailButton.setTag(Integer.valueOf(position));
            }
            
            return convertView;
        }
        
        class ThreatViewHolder {
            public ImageView icon;
            public TextView nameView;
            public TextView infoView;
            public Button deleteButton;
            public Button detailButton;
        }
    };
    private VirusScanResult pendingDeleteThreat = null;

    
    /**
     * Runs on a separate thread started by startJunkCleanup and touches only files, never views.
     */
    Runnable junkCleanTask = new Runnable() {
        // Depth first: children are removed before the directory itself, because a directory that
        // still has entries is not deleted. Failed deletes are ignored.
        private void deleteRecursively(File file) {
            if (file.isDirectory()) {
                String[] fileList = file.list();
                if (fileList != null) {
                    for (String name : fileList) {
                        File child = new File(file.getAbsolutePath() + "/" + name);
                        deleteRecursively(child);                
                    }
                }
            }
            file.delete();
        }
        
        // Empties the directory but keeps the directory itself; a path that is missing or not a
        // directory is left alone.
        private void clearDirectory(File dir) {
            if (dir.isDirectory()) {
                String[] names = dir.list();
                if (names != null) {
                    for (String fileName : names) {
                        File file = new File(dir.getAbsolutePath() + "/" + fileName);
                        deleteRecursively(file);
                    }
                }
            }
        }
        
		@Override
		public void run() {
	        // For an app folder named pkg, the emptied path is <external
	        // storage>/Android/data/pkg/cache.
	        File sdCard = Environment.getExternalStorageDirectory();
	        if (sdCard != null) {
	            String path = sdCard.getPath();
	            // Only each app's cache folder under Android/data is emptied; the rest of its data
	            // stays.
	            File file = new File(path + "/Android/data/");                    
	            String[] apps = file.list();
	            if (apps != null) {
	                for (String app : apps) {
	                    clearDirectory(new File(file.getAbsolutePath() + "/" + app + "/cache"));
	                }
	            }
	        }
		}
	};

    private void clearClipboard() {
		ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			// The clip is replaced with an empty plain-text clip rather than removed.
			cm.setPrimaryClip(ClipData.newPlainText("", ""));
		}
    }
    
    /**
     * Package names starting with "EICAR." are treated as files: the file is deleted and the entry
     * removed at once, with no activity result. Any other name opens the system uninstall screen,
     * and the entry stays until onActivityResult finds its file gone. An invalid position, such as
     * -1 from indexOf, throws inside the try and is only logged, which leaves selectedThreat
     * unchanged.
     */
    private void removeThreatAt(int position, int requestCode) {
        try {
            selectedThreat = threats.get(position);
            if (selectedThreat != null) {
                if (selectedThreat.packageName.startsWith("EICAR.")) {
                    File file = new File(selectedThreat.filePath);
                    // The isFile check keeps a directory path from being deleted.
                    if (file.isFile() && file.exists()) {
                        file.delete();
                    }
                    threats.remove(selectedThreat);
                    threatAdapter.notifyDataSetChanged();
                    refreshUi();
                } else {
                	//正常流程
                    Uri packageURI = Uri.parse("package:" + selectedThreat.packageName);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
                    uninstallIntent.setData(packageURI);        
                    startActivityForResult(uninstallIntent, requestCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();                            
        }
    }
    
    private void handleRecord(SuspiciousRecord record) {
        // Matched by exact name; any other record does nothing here, but callers still remove it
        // from the list.
        if (record.name.equals("Clipboard Privacy")) {
            clearClipboard();
        }
        if(record.name.equals("Junk Files")) {
        	startJunkCleanup();
        }
    }
    private void startJunkCleanup() {
    	// A new thread is started on each call and is not joined, so two cleanups can overlap.
    	Thread clearDataThread = new Thread(junkCleanTask);
        clearDataThread.start();
	}
    
    
    /**
     * 确认删除后，从数据库中移除该威胁程序并刷新列表
     */
    private android.content.DialogInterface.OnClickListener confirmDeleteListener = new android.content.DialogInterface.OnClickListener() {
		
        @Override
        public void onClick(DialogInterface dialog, int which) {  
            try {
            	if (pendingDeleteThreat != null) {
                	// Only the stored record and the list entry are removed; no uninstall is
                	// started on this path.
                	RecordDatabase.getInstance().recordAndIgnoreRecord.removeRecord(pendingDeleteThreat);
                	threats.remove(pendingDeleteThreat);
                    threatAdapter.notifyDataSetChanged();
                    refreshUi();
				}                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    //显示确认删除的对话框
    private void showDeleteDialog() {
    	
    	ComDialogFormat dialog = new ComDialogFormat(DangerActivity.this);
		dialog.setViewIds(R.layout.com_dialog_layout,
				R.id.com_dialog_title,
				R.id.com_dialog_msg_text,
				R.id.com_dialog_cancel_btn,
				R.id.com_dialog_ok_btn);
		dialog.setTitleText(getResources().getString(R.string.dialog_title_confirm_dialog));
		dialog.setMessage(getResources().getString(R.string.dialog_message_confirm_delete_business_select));
		dialog.setPositiveButton(getResources().getString(R.string.dialog_uninstall_string), confirmDeleteListener);
		dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
		// Skips showing the dialog while the activity is finishing.
		if (!DangerActivity.this.isFinishing()) {
			dialog.show();
		}
    	
    }

    /**
     * Takes the head of pendingThreats and removes it from the queue. It then either waits for an
     * uninstall result or moves on at once when nothing was started. It recurses once per skipped
     * entry, so a queue of n entries that are all EICAR files is cleared within a single call.
     */
    private void processNextPending() {
    	if (pendingThreats.size() <= 0) {
    		return;
    	}
    	//取出第一个待处理的威胁程序并删除
		VirusScanResult nextThreat = pendingThreats.get(0);
		// indexOf gives -1 for an entry no longer in threats; removeThreatAt then does nothing but
		// log the exception.
		removeThreatAt(threats.indexOf(nextThreat), 2);
		// The head is removed whether or not an uninstall was started. After an uninstall request
		// the next item is taken from onActivityResult with request code 2.
		pendingThreats.remove(0);
		// An entry already gone from threats (an EICAR file deleted above, or one no longer listed)
		// started no uninstall, so no result follows; the next item is taken here.
		if (!threats.contains(nextThreat)) {
			processNextPending();
		}
	}
    
    /**
     * 重载威胁列表
     */
    private void reloadThreats() {
        threats.clear();
        RecordDatabase.getInstance().recordAndIgnoreRecord.removeMissingFiles();
        
        // Only entries of safe type "black" are loaded, and packages on the ignore list are
        // skipped.
        for (VirusScanResult result : RecordDatabase.getInstance().recordAndIgnoreRecord.queryBySafeType("black")) {
            if (!RecordDatabase.getInstance().recordAndIgnoreRecord.isIgnored(result.packageName)) {
                threats.add(result);
            }
        }
        
        // If both lists are now empty, this call ends the activity and opens SafeActivity.
        refreshUi();
    }

    /**
     * 刷新UI
     */
    private void refreshUi() {
        //判断处于实时监控的屏幕？
        boolean realtimeProtection = AppHelper.getPreferences(this, "SETTING_REAL_TIME_PROTECTION", true);
        //判断处于第一次扫描的屏幕？
        boolean firstTimeScan = AppHelper.getPreferences(this,"IS_FIRST_SCAN",true);
        // 威胁程序的数量
        int threatCount = threats.size();
        // 当处于实时监控时，且不为第一次扫描模式，safeBanner的内容要处于隐藏状态
        if (realtimeProtection && !firstTimeScan) {
            // The banner is shown when protection is off or the first-scan flag is still set, the
            // default being true for both reads.
            safeBanner.setVisibility(View.GONE);
        } else {
            safeBanner.setVisibility(View.VISIBLE);
        }
        //获取嫌疑项的数量，实时监控未开启时也算作一项
        int suspiciousCount = records.size()+(!realtimeProtection ? 1:0);
        // 保存suspicious count
        AppHelper.setPreferences(this, "SUSPICIOUS_COUT", suspiciousCount);
        // 发现不确定威胁程序0个，嫌疑项个数为0
        if (threatCount == 0 && suspiciousCount == 0) {
            //标志是否第一次扫描
        	AppHelper.setPreferences(this,"IS_FIRST_SCAN",false);
            // Reached when no threat and no suspicious item remain; the first-scan flag is cleared
            // before leaving. The views below are still updated after finish().
            try {
            	//跳转到安全页面
                Intent intent = new Intent(this, SafeActivity.class);
                // SINGLE_TOP reuses a SafeActivity already at the top of the stack instead of
                // creating another.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            //关闭当前界面
            finish();
        }
        
        // Example: 2 records with protection off gives suspiciousCount 3; with 3 threats the
        // summary shows 6, the status reads malicious found and the container turns red.
        int threatCountTotal = suspiciousCount+threatCount; 
        
        // 同步摘要信息
        summaryText.setText(String.format(getResources().getString(R.string.summary_string), String.valueOf(threatCountTotal)));
        // 同步状态信息
        statusText.setText(threatCount != 0 ?
            getResources().getString(R.string.malicious_found): getResources().getString(R.string.no_malicious_found));
        //根据威胁程序的数量设置背景颜色
        statusContainer.setBackground(threatCount != 0 ?
        		getResources().getDrawable(R.drawable.color_tab_bg_red):getResources().getDrawable(R.drawable.color_tab_bg_green));
        // 同步列表信息
        threatAdapter.notifyDataSetChanged();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only the uninstall screens opened with code 1 (manual) or 2 (queue) are handled here.
        if (requestCode != 1 && requestCode != 2) {
        	return;
        }
        // Whether the file still exists decides if the uninstall happened: a cancelled uninstall
        // leaves the file, and the entry stays. An empty or null path skips the check.
        String filePath = selectedThreat.filePath;
        if (filePath != null && filePath.length() > 0) {
            if (!new File(selectedThreat.filePath).exists()) {                                
                threats.remove(selectedThreat);                                
                refreshUi();
            }
        }
        
        // The queue advances even when the user cancelled this uninstall, so one cancel does not
        // stop the rest.
        if (requestCode == 2) {
			processNextPending();
		}
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_threat);
        
        inflater = LayoutInflater.from(this);
        
        ((LinearLayout)findViewById(R.id.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {   
            	AppHelper.setPreferences(DangerActivity.this,"IS_FIRST_SCAN",false);
                finish();  
            }
            
        });
        
        // Each element needs "type", "count" and "info". A missing key or a bad string throws,
        // which ends the loop and is only logged; records added before the failure stay.
        String jsString = AppHelper.getPreferences(this, "SUSPICIOUS LIST", null);
        try {
			JSONArray jsonArray = new JSONArray(jsString);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				SuspiciousRecord record = new SuspiciousRecord(object.getString("type"),object.getInt("count"),object.getString("info"));
				records.add(record);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        

        if (records == null) {
            records = new ArrayList<SuspiciousRecord>();
        }        
        
        dangerListView = (ListView)findViewById(R.id.scan_threat_list);
        recordListView = (ListView)findViewById(R.id.scan_suspicious_list);
        summaryText = (TextView)findViewById(R.id.threats_summary);
        statusText = (TextView)findViewById(R.id.threats_info);

        safeBanner = findViewById(R.id.safe_banner);    
        
        Button clearAllBtn = (Button)findViewById(R.id.action_clear_action);
        // Turns protection on and clears the first-scan flag, so the extra suspicious count and
        // the safe banner go away.
        Button turnOnRealTimeBtn = (Button)findViewById(R.id.action_turn_on_real_time_protection);
        ImageView ignorelistBtn = (ImageView)findViewById(R.id.ignorelist_btn);
        statusContainer = (LinearLayout)findViewById(R.id.threat_status_container);
        
        //点击后开启实时监控，并刷新
        turnOnRealTimeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppHelper.setPreferences(DangerActivity.this, "SETTING_REAL_TIME_PROTECTION", true);
                AppHelper.setPreferences(DangerActivity.this, "IS_FIRST_SCAN", false);
                refreshUi();
            }
        });
        
        // The ignore list is edited in IgnorelistActivity; onResume reloads threats on return, so
        // its changes appear here.
        ignorelistBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DangerActivity.this,IgnorelistActivity.class);
	        	startActivity(intent);
			}
		});
        
        clearAllBtn.setOnClickListener(clearAllClickListener);
        
        dangerListView.setAdapter(threatAdapter);
        dangerListView.setOnItemClickListener(new ThreatInfoClickListener());
        
        /*相关于高风险的ListView*/
        recordAdapter = new SuspiciousRecordAdapter(records,inflater);
        // Record taps are handled by recordClickListener, which changes records by position.
        recordListView.setAdapter(recordAdapter);
        recordListView.setOnItemClickListener(recordClickListener);

        // onResume runs reloadThreats again right after this on a fresh start.
        reloadThreats();
    }
    /**
     * 点击嫌疑项后处理该项，并将其从列表中移除
     */
    AdapterView.OnItemClickListener recordClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The record is handled before it is removed, and the shortened list is saved so it
            // does not come back on the next onCreate.
            SuspiciousRecord record = records.get(position);
            handleRecord(record);
            records.remove(position);
            recordAdapter.notifyDataSetChanged();
            // 保存suspicious到配置文件
            AppHelper.setPreferences(DangerActivity.this,"SUSPICIOUS LIST",RecordJsonWriter.SuspiciousRecordToString(records));
            refreshUi();
        }
    };
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back clears the first-scan flag, as the back button does, then the default back handling
		// runs.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AppHelper.setPreferences(DangerActivity.this,"IS_FIRST_SCAN",false);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    
    private class ThreatInfoClickListener implements AdapterView.OnItemClickListener {
        
        private boolean showThreatInfo(
            Context context, 
            VirusScanResult result) {
            
            // Returns false for a null result or a missing path and true otherwise, even when
            // nothing is shown; onItemClick ignores the value.
            if (result == null) {
                return false;
            }

            // 查看安装包信息
            if (result.safeType.equals("black")) {
                // 获取apk信息
                String apkPath = result.filePath;
                if (apkPath == null) {
                    return false;
                }

                File file = new File(apkPath);

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                // For a missing file, lastModified and length both give 0, so the dialog shows the
                // epoch instant and a zero size.
                String fileTimeStr = sdf.format(file.lastModified());
                if (fileTimeStr == null) {
                    fileTimeStr = sdf.format(new Date());
                }
                try {
                    DangerInfoDialog infoDialog = new DangerInfoDialog(context);
                    infoDialog.setVirusName(result.label);
                    infoDialog.setNameLabel(getResources().getString(R.string.is_suspicious) + "  "+result.virusName);
                    infoDialog.setPathLabel(getResources().getString(R.string.apk_path) +"  "+apkPath);
                    infoDialog.setSizeLabel(getResources().getString(R.string.apk_size) +"  "+ SizeFormatter.makeSizeToString(file.length()));
                    infoDialog.setTimeLabel(getResources().getString(R.string.apk_time) +"  "+ fileTimeStr);
                    infoDialog.setCancelListener(getResources().getString(R.string.clince_string), null);
                    infoDialog.setIcon(result.icon);
                    // Skips showing the dialog while the activity is finishing.
                    if (!DangerActivity.this.isFinishing()) {
                        infoDialog.show();
                    }                
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            
            return true;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            VirusScanResult result = threats.get(position);
            showThreatInfo(DangerActivity.this, result);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on resume picks up threats removed while an uninstall screen or the ignore
        // list was open.
        reloadThreats();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {    
        super.onNewIntent(intent);
        // Also runs when the activity is brought back with a new intent rather than recreated.
        reloadThreats();
    }
    
}
