/*
 * Helpers for a speed test: download fetches a URL's body and discards it, and makeSpeed formats a
 * rate given in Kbps with a unit.
 */
package com.garbevan.cleaner.security.speedtest.util;

import android.util.Pair;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class NetworkSpeedUtil {
    public NetworkSpeedUtil(){
        
    }

    /**
     * Reads the whole response in 1 KB chunks and drops the bytes, so a caller can time the call.
     * It returns early on any status other than 200. Every exception, including the 2 s connect
     * and 10 s read timeouts, is only printed.
     */
    public static void download(String downloadUrl){
        InputStream inputStream = null;
        try {
            URL url = new URL(downloadUrl);
            URLConnection conn = url.openConnection();
            conn.setUseCaches(false);
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(10000);
            int responseCode = ((HttpURLConnection)conn).getResponseCode();
            if(responseCode != HttpURLConnection.HTTP_OK) return;
            conn.connect();
            inputStream = conn.getInputStream();
            try{
                byte[] buffer = new byte[1024];
                while(inputStream.read(buffer) != -1){
                }
            }finally {
                inputStream.close();
            }
        }catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values under 1000 come back with two decimals and a unit, e.g. 512.3 gives "512.30 Kbps"
     * and 1500 gives "1.50 Mbps".
     */
    public static String makeSpeed(double kbps) {
        String[] units = {"Kbps", "Mbps", "Gbps"};
        double value = kbps;
        for (int i = 0; i < units.length; i++) {
            if (value < 1000) {
                Pair<String, String> pair = new Pair<>(String.format("%.2f ", value),units[i]);
                return pair.first + pair.second;
            }
            value = value / 1000;  // 换算到下一个单位
        }
        // Reached only when the input is NaN or is still 1000 or more after three divisions,
        // meaning 1,000,000,000 Kbps or more.
        return "0Kbps";
    }
}
