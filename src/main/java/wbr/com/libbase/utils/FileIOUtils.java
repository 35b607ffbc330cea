/*
 * Copies an InputStream into a file through an 8 KB buffered stream. It creates the parent
 * directories and the file first, and can report fractional progress to a listener.
 */
package wbr.com.libbase.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写
 */
public final class FileIOUtils {

    /**
     * Used both as the output buffer size and as the read chunk, so progress updates come at most
     * once per 8192 bytes read.
     */
    private static final int BUFFER_SIZE = 8192;

    private FileIOUtils() {
    }

    /**
     * 把输入流写入文件（写完关闭输入流）。
     *
     * @param file     目标文件，null 时直接返回 false
     * @param is       输入流
     * @param append   true 追加到文件末尾，false 覆盖
     * @param listener 进度回调（0~1，按 is.available() 估算总量），可为 null
     * @return 是否写入成功
     */
    public static boolean writeFileFromIS(final File file,
                                          final InputStream is,
                                          final boolean append,
                                          final OnProgressUpdateListener listener) {
        if (is == null || !createOrExistsFile(file)) {
            return false;
        }
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file, append), BUFFER_SIZE);
            // Many streams report 0 from available(); every update inside the loop is then 0 until
            // the final 1. Example: available 20000 gives 0.4096, 0.8192 and 1.0 for reads of
            // 8192, 8192 and 3616 bytes.
            double total = listener == null ? 0 : is.available();
            long written = 0;
            if (listener != null) {
                listener.onProgressUpdate(0);
            }
            byte[] data = new byte[BUFFER_SIZE];
            int len;
            while ((len = is.read(data)) != -1) {
                os.write(data, 0, len);
                if (listener != null) {
                    written += len;
                    // Capped at 1 because the stream may yield more bytes than available()
                    // promised.
                    listener.onProgressUpdate(total > 0 ? Math.min(1, written / total) : 0);
                }
            }
            if (listener != null) {
                listener.onProgressUpdate(1);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed whether the copy succeeded or failed, and closing os also
            // flushes the buffered bytes.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static boolean createOrExistsFile(final File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            // An existing directory at the path counts as failure, since it cannot be written as a
            // file.
            return file.isFile();
        }
        File parent = file.getParentFile();
        // A parent that already exists is reused; failing to create a missing one returns false.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(double progress);
    }
}
