package com.garbevan.cleaner.security.aisecurity.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyUtil {

    /**
     * Recursive size in bytes of f and everything under it, counting each directory's own length
     * too, as AppDataSizer does.
     */
    public static long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            String[] files = f.list();
            if (files != null) {
                for (String file : files) {
                    size += getFolderSize(new File(f, file));
                }
            }
        }
        size += f.length();
        return size;
    }

    /**
     * Copies src over dst. Returns false on any failure instead of throwing.
     */
    public static boolean doCopyFile(File src, File dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
