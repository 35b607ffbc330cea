/*
 * Adds up file sizes, recursing into directories, and formats a byte count with a binary unit and
 * two decimals.
 */
package wbr.com.libbase.utils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 文件 / 文件夹大小
 */
public class FileSizeUtil {

    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    /**
     * 文件或文件夹（递归累加其中所有文件）的大小，自动选单位，如 "0B"、"12.50KB"、"3.20MB"。
     * 路径不存在时为 "0B"。
     */
    public static String getAutoFileOrFilesSize(String filePath) {
        File file = new File(filePath);
        // length() of a missing path is 0, which formatFileSize maps to 0B through its size <= 0
        // branch.
        long size = file.isDirectory() ? getFolderSize(file) : file.length();
        return formatFileSize(size);
    }

    /**
     * 文件夹内所有文件大小之和
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // listFiles returns null for a directory it cannot read, which then adds 0 to the parent
        // total.
        if (files == null) {
            return 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    public static String formatFileSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        // The fixed CHINA symbols force a dot as the decimal separator whatever the device locale.
        // Example: 12800 bytes formats as 12.50KB, and 1023 as 1023B.
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.CHINA));
        if (size < KB) {
            return size + "B";
        } else if (size < MB) {
            return df.format((double) size / KB) + "KB";
        } else if (size < GB) {
            return df.format((double) size / MB) + "MB";
        }
        return df.format((double) size / GB) + "GB";
    }
}
