/*
 * Copies a single file with an 8 KB buffer, and deletes a file or a directory tree depth-first.
 */
package wbr.com.libbase.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制 / 删除
 */
public class FileUtils {

    /**
     * 复制文件，目标已存在时覆盖，目标所在目录不存在时先创建
     *
     * @return 是否复制成功
     */
    public static boolean copyFile(File src, File dest) {
        if (src == null || dest == null || !src.isFile()) {
            return false;
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        byte[] buffer = new byte[8192];
        // try-with-resources closes both streams on success and on failure; append set to false
        // truncates an existing destination.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dest, false)) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件夹及其中所有内容（也可传文件）
     *
     * @return 删除后是否已不存在
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            // Nothing to delete counts as success.
            return true;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    // Children are deleted first because a directory can only be deleted once it
                    // is empty. Their results are ignored, so a leftover child makes the final
                    // delete return false.
                    deleteDir(f);
                }
            }
        }
        return dir.delete();
    }
}
