/*
 * Shows a deletion progress screen and runs the deep-clean deletion. startClean stores the
 * selected entries, the thumbnail file list and the deleter, then starts two threads. deleteTask
 * deletes the selected entries and lowers remainingSize after each successful deletion. resultTask
 * animates the displayed size on sizeText through ProgressHandler messages, then joins the delete
 * thread, sends the freed bytes to CleanResultActivity and finishes the hosting activity.
 * remainingSize is the state the two threads share.
 */
package com.garbevan.cleaner.security.deepclean.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.activity.CleanResultActivity;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.FileCopyUtil;
import com.garbevan.cleaner.security.aisecurity.util.SizeFormatter;
import com.garbevan.cleaner.security.deepclean.activity.DeepCleanActivity;
import com.garbevan.cleaner.security.deepclean.lib.FileDeleter;
import com.garbevan.cleaner.security.deepclean.struct.FileEntry;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeepCleanDeleteView extends RelativeLayout {
	private ViewGroup container;
	private Context context;
	private TextView sizeText = null;
	/**
	 * Bytes not yet freed; deleteTask sets it to totalSize and lowers it only when a deletion
	 * reports success.
	 */
	private long remainingSize = 0;
	private CopyOnWriteArrayList<FileEntry> items = new CopyOnWriteArrayList<FileEntry>();
	private ArrayList<File> files = new ArrayList<File>();
	private FileDeleter deleter = null;
	private Thread deleteThread = null;
	private int fileCount = 0;
	private long totalSize = 0;
	
	@SuppressLint("HandlerLeak")
	private class ProgressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Message code 4 carries the next formatted size under "latestSize"; other codes are
			// ignored.
			if (msg.what == 4) {
				Bundle bundle = msg.getData();
				sizeText.setText(bundle.getString("latestSize"));
			}
		}
	}

	private ProgressHandler handler;

	Runnable deleteTask = new Runnable() {

		@Override
		public void run() {
			// Nothing is deleted when the caller reports no files or no bytes.
			if (totalSize > 0 && fileCount > 0) {
				if (items.size() > 0) {
					remainingSize = totalSize;
					for (int i = 0; i < items.size(); i++) {
						FileEntry entry = items.get(i);
						long thumbSize = AppHelper.getPreferences(context, "DCLEAN_THUM_SIZE",
								0L);
						// an entry without a file stands for the thumbnail files
						if (entry.selected && entry.file == null && thumbSize > 0 && files.size() > 0) {
							// Each thumbnail file's length is read before deletion, since it can't
							// be measured afterwards; a failed deletion leaves remainingSize
							// unchanged.
							for (int j = 0; j < files.size(); j++) {
								long fileSize = files.get(j).length();
								if (deleter.DelFile(getContext(), files.get(j))) {
									remainingSize = remainingSize - fileSize;
								}
							}
						}
						if (entry.selected && entry.file != null) {
							// A folder counts its whole contents, as in the selected size.
							long size = FileCopyUtil.getFolderSize(entry.file);
							// The size is taken before DelFile for the same reason, and only a
							// successful deletion subtracts it.
							if (deleter.DelFile(getContext(), entry.file)) {
								remainingSize = remainingSize - size;
							}
						}
					}
				}
			}
		}
	};
	
	Runnable resultTask = new Runnable() {
		@Override
		public void run() {
			Intent intent;
			long freedSize = 0;
			if (totalSize > 0 && fileCount >0) {
			// shownSize is local, so the countdown only drives the text; freedSize comes from
			// remainingSize instead.
			long shownSize = totalSize;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
				// count the shown size down towards the size still left to delete
				while (true) {
					// Each step is a 24th of the gap to remainingSize, at least 1: with totalSize
					// 2400 and remaining 0, the shown size goes from 2400 to 2300, then 2300 minus
					// 95.83 truncates to 2204, and so on.
					float step = (float) Math.abs(shownSize - remainingSize)/24;
					step = step < 1 ? 1 : step;
					if (shownSize == 0) {
						break;
					} else {
						// Truncation and the clamp at 0 make shownSize reach 0, the only exit, about
						// 10 ms per step.
						shownSize = (long) (shownSize - step);
						shownSize = shownSize < 0 ? 0 : shownSize;
						String shownText = SizeFormatter.makeSizeToString(shownSize);
						Message msg = Message.obtain();
                        msg.what = 4;
                        Bundle bundle = new Bundle();
                        bundle.putString("latestSize", shownText);
						msg.setData(bundle);
		                // The handler delivers to the thread that built the view, where sizeText
		                // may be updated.
		                handler.sendMessage(msg);
					}						
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				intent = new Intent(context, CleanResultActivity.class);
				// Waits for the deletion, then reports what it freed.
				try {
					deleteThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Since remainingSize started at totalSize, this is the sum of the sizes of
				// successful deletions.
				freedSize = totalSize - remainingSize;
			} else {
				intent = new Intent(context, CleanResultActivity.class);
			}
			intent.putExtra("INTENT_STORAGE_FREED", freedSize);
			intent.putExtra("RESULT_CLEAN", 1);
			// The context must be a DeepCleanActivity, which is finished once the result screen
			// starts; any other Context type fails the cast.
			context.startActivity(intent);
			((DeepCleanActivity) context).finish();
		}
	};

	public DeepCleanDeleteView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public DeepCleanDeleteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public DeepCleanDeleteView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		container = this;
		View.inflate(context, R.layout.view_deep_clean_delete, container);
		// Created here so that ProgressHandler binds to the constructing thread's looper, which
		// must exist.
		handler = new ProgressHandler();
		sizeText = (TextView) findViewById(R.id.delete_size_text);
		// The size stays hidden until startClean shows it.
		sizeText.setVisibility(View.GONE);
	}

	/**
	 * Both threads start together. resultTask waits for deleteTask only after its countdown, so the
	 * result screen opens once files are deleted.
	 */
	public void startClean(int fileCount, long totalSize,
			CopyOnWriteArrayList<FileEntry> items, ArrayList<File> files,
			FileDeleter deleter) {
		// Replaces any earlier lists and deleter; the view keeps these references and does not
		// copy them.
		this.items = items;
		this.files = files;
		this.deleter = deleter;
		this.fileCount = fileCount;
		this.totalSize = totalSize;
		sizeText.setVisibility(View.VISIBLE);
		sizeText.setText(SizeFormatter.makeSizeToString(totalSize));
		deleteThread = new Thread(deleteTask);
		deleteThread.start();
		// resultTask later joins deleteThread, so deleteThread is assigned and started before
		// resultTask begins.
		new Thread(resultTask).start();
	}
}
