/*
 * Reads an input stream to its end in 1,024-byte chunks, closes it and returns the bytes as a
 * string, or null if any read or close fails.
 */
package com.garbevan.cleaner.security.aisecurity.lib.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamReader {
    public static String readInputStream(InputStream inStream) {
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();

            byte[] data = outStream.toByteArray();

            // Bytes are decoded with the platform's default charset.
            return new String(data);

        } catch (Exception e) {
            try {
                inStream.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
