package com.garbevan.cleaner.security.scanner;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.scan.struct.SuspiciousRecord;

import java.util.ArrayList;

public class ClipboardScanner {

	public ClipboardScanner() {
		super();
	}

	/**
	 * Returns null when the clipboard setting is off, the service or clip is missing, or no item
	 * holds non-empty text. Otherwise the record's count is the number of such items.
	 */
	private SuspiciousRecord findClipboardRecord(Context context) {

		boolean needSecuredClipBoard = AppHelper.getPreferences(context, "SETTING_CLIPBOARD", true);
		if (!needSecuredClipBoard) {
			return null;
		}

		SuspiciousRecord record = new SuspiciousRecord();
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);

		if (clipboard != null) {
			ClipData clip = clipboard.getPrimaryClip();
			if (clip != null) {
				record.count = 0;

				// count the clipboard items holding non-empty text
				for( int i = 0; i<clip.getItemCount(); i++ ) {
					if(clip.getItemAt(i).getText()!=null && !clip.getItemAt(i).getText().equals(""))
					{
						record.count++;							
					}
				}
				
				record.name = "Clipboard Privacy";
				record.path = context.getResources().getString(R.string.webscanner_clipboard);
			}
		}

		
		// A clip of only empty items leaves the count at 0, so nothing is reported.
		if( record.count<=0) {
			return null;
		} else {
			return record;
		}
	}

	/**
	 * Returns an empty list, never null, when nothing is found.
	 */
	public ArrayList<SuspiciousRecord> scan(Context context) {
		ArrayList<SuspiciousRecord> records = new ArrayList<SuspiciousRecord>();

		SuspiciousRecord clipboard = findClipboardRecord(context);
		if (clipboard != null) {
			records.add(clipboard);
		}


		return records;
	}
}
