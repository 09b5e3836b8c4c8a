/*
 * Turns scan records into a JSON array of objects whose type, count and info fields come from each
 * record's name, count and path.
 */
package com.garbevan.cleaner.security.scanner;

import com.garbevan.cleaner.security.scan.struct.SuspiciousRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordJsonWriter {
	public static String SuspiciousRecordToString(
			ArrayList<SuspiciousRecord> records) {
		JSONArray jsonArray = new JSONArray();
		String json = null;
		for (SuspiciousRecord item : records) {
			try {
				JSONObject jsonobject = new JSONObject();
				jsonobject.put("type", item.name);
				jsonobject.put("count", item.count);
				jsonobject.put("info", item.path);
				jsonArray.put(jsonobject);
				
				// The text is rebuilt after each item, so an empty list returns null and a failed
				// last item is left out.
				json = jsonArray.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return json;
	}
}
