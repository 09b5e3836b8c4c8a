/*
 * Scans a list of app results and reports progress within a caller-given range. When the network
 * is up, it hashes each file, posts the batch to a cloud query, and moves items classed "white" or
 * "black" into UploadService.uploadList; black ones also get a generated virus name and raise
 * malwareCount. The items left are then reported one by one to the optional ScanVirusProxy and the
 * listener. malwareCount and the volatile cancelled flag are instance state shared by every call
 * on the same scanner.
 */
package com.garbevan.cleaner.security.aisecurity;

import android.content.Context;

import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.NetworkUtils;
import com.garbevan.cleaner.security.aisecurity.service.UploadService;
import com.garbevan.cleaner.security.aisecurity.struct.VirusScanResult;
import com.garbevan.cleaner.security.scan.activity.ScanVirusProxy;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirusScanner {
    public static final int MD5_TYPE_PART = 0;
    public static final int MD5_TYPE_WHOLE = 1;
    private Context context = null;
    private ProgressListener listener = null;
    private int malwareCount = 0;
    private volatile boolean cancelled = false;
    private ScanVirusProxy proxy = null;

    public VirusScanner(Context context, ProgressListener listener) {
        this.context = context;
        if (listener == null)
            this.listener = new ProgressListener();
        else
            this.listener = listener;
    }

    public VirusScanner(Context context, ProgressListener listener, ScanVirusProxy proxy){
        this.context = context;
        this.proxy = proxy;

        if (listener == null)
            this.listener = new ProgressListener();
        else
            this.listener = listener;
    }

    /**
     * Uses the MD5, or the certificate string when the MD5 is empty. For offsets 0, 8, 16 and 24
     * it parses the 7 hex digits starting there and maps the value to a lowercase letter by 97 +
     * value % 26. For example, digits "000001b" give 27, and 27 % 26 = 1 gives 'b'. Input that is
     * too short or not hex falls back to the fixed xxxx suffix.
     */
    private String buildVirusName(VirusScanResult vsr) {
        StringBuilder sb = new StringBuilder();
        String md5 = vsr.md5;
        if (md5.length() == 0)
            md5 = vsr.certificate;
        try {
            for (int i = 0; i < 32; i += 8) {
                int m = Integer.parseInt(md5.substring(i, i + 7).toLowerCase(), 16);
                m = 97 + (m % 26);
                sb.append((char) m);
            }
        } catch (Exception ignored) {
            return "Trojan.Android.hbagent.xxxx";
        }
        return "Trojan.Android.hbagent." + sb.toString();
    }

    private List<VirusScanResult> filterCloud(List<VirusScanResult> vsrList, float startProgress,
                                              float stopProgress) {

        // The copy is what gets returned; classified items are removed from it while the loops
        // walk the original list, so nothing is removed from the list being iterated.
        List<VirusScanResult> newVSRList = new LinkedList<>();
        newVSRList.addAll(vsrList);

        if (newVSRList.size() != 0) {
            float done = 0.0f;
            // Hashing takes 90% of the range. With start 0.2, stop 0.5 and 3 items, step is 0.09,
            // so progress goes 0.29, 0.38, 0.47.
            float step = (stopProgress - startProgress) * 0.9f / vsrList.size();

            for (VirusScanResult vsr : vsrList) {
                // Cancelling here returns the copy with every item still in it.
                if (cancelled)
                    return newVSRList;

                vsr.md5 = AppHelper.getFileMd5(vsr.filePath);
                vsr.fileSize = new File(vsr.filePath).length();

                done += 1.0f;
                listener.onProgress(startProgress + step * done, malwareCount);
            }

            JSONObject jobj = null;
            String postData = null;
            try {
                postData = toJson(vsrList);
            } catch (JSONException ignored) {
            }
            Map<String, String> headers = new HashMap<>();
            Map<String, String> params = new HashMap<>();
            params.put("data", postData.toString());
            try {
                String postUrl = "https://cloudquery.example/query";
                String rst = NetworkUtils.httpPost(postUrl, headers, params);
                jobj = new JSONObject(rst);
            } catch (Exception e) {
            }

            if (jobj != null) {
                listener.onProgress(startProgress + (stopProgress - startProgress) * 0.95f,
                        malwareCount);

                for (VirusScanResult vsr : vsrList) {
                    if (cancelled)
                        return newVSRList;

                    try {
                        // Reply keys are lowercase MD5s. A missing key throws and keeps the item
                        // in the returned list, as does any value other than white or black.
                        vsr.safeType = jobj.getString(vsr.md5.toLowerCase());
                        if (vsr.safeType.equals("white")) {
                            vsr.riskLevel = 1;
                            UploadService.uploadList.add(vsr);
                            newVSRList.remove(vsr);
                        } else if (vsr.safeType.equals("black")) {
                            // add virus name
                            vsr.virusName = buildVirusName(vsr);
                            // malwareCount is an instance field, so it keeps counting across calls
                            // to scan on the same scanner.
                            malwareCount += 1;
                            vsr.riskLevel = 1;
                            UploadService.uploadList.add(vsr);
                            newVSRList.remove(vsr);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        } listener.onProgress(stopProgress, malwareCount);

        // White and black items have been removed, so the list holds the unclassified items, or
        // all of them when no reply was parsed.
        return newVSRList;
    }

    /**
     * Reports each remaining item once to the proxy and steps progress evenly up to stopProgress;
     * this loop does not check cancelled.
     */
    private void notifyScanned(List<VirusScanResult> vsrList, float startProgress,
                               float stopProgress) {
        if (vsrList.size() == 0)
            return;

        float done = 0.0f;
        float step = (stopProgress - startProgress) / vsrList.size();
        for (VirusScanResult vsr : vsrList) {
            if(proxy != null){
                proxy.ScanAppDone();
            }
            done++;
            listener.onProgress(startProgress + step * done, malwareCount);
        }
    }

    public void cancel() {
        // Only the loops in filterCloud read this flag; volatile makes a cancel from another
        // thread visible to them.
        cancelled = true;
    }

    public void scan(List<VirusScanResult> vsrList, float startProgress, float stopProgress) {
        float range = stopProgress - startProgress;

        if (this.proxy != null) {
            this.proxy.ScanStart();
        }

        if (NetworkUtils.isNetworkConnected(context)) {
            // For a range of 0 to 100, the cloud check reports from 20 to 50 and the per-item
            // notification from 50 to 100; offline, the notification spans 0 to 100.
            float cloudStart = startProgress + range * 0.2f;
            // the remaining notification starts after the cloud check range
            startProgress += range * 0.5f;
            vsrList = filterCloud(vsrList, cloudStart, startProgress);
            if (this.proxy != null) {
                int scanNum = vsrList.size();
                this.proxy.LocalScanNum(scanNum);
            }
        }else {
            if (this.proxy != null) {
                int scanNum = vsrList.size();
                this.proxy.LocalScanNum(scanNum);
            }
        }

        notifyScanned(vsrList, startProgress, stopProgress);
        listener.onProgress(stopProgress, malwareCount);
    }

    private String toJson(List<VirusScanResult> vsrList) throws JSONException {
        // An empty or null list yields an empty string. The field w is 0 when fileSize exceeds
        // AppHelper.md5MaxSize, and 1 otherwise.
        if (vsrList == null || vsrList.size() < 1)
            return "";

        JSONArray jarr = new JSONArray();
        for (VirusScanResult vsr : vsrList) {
            JSONObject jobj = new JSONObject();
            // Lowercased so it matches the lowercase key lookup on the reply.
            jobj.put("m", vsr.md5.toLowerCase());
            jobj.put("c", vsr.certificate.toLowerCase());
            jobj.put("p", vsr.packageName.toLowerCase());
            jobj.put("v", vsr.versionCode);
            jobj.put("s", vsr.fileSize);
            jobj.put("w", vsr.fileSize > AppHelper.md5MaxSize ? MD5_TYPE_PART : MD5_TYPE_WHOLE);
            jarr.put(jobj);
        }

        return jarr.toString();
    }

    public static class ProgressListener {
        public void onProgress(float progress, int malwareCount) {
        }
    }
}
