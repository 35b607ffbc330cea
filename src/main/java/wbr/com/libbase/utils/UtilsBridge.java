package wbr.com.libbase.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

/**
 * 包内工具类之间的转发调用
 */
final class UtilsBridge {


    /**
     * 文件转Uri
     *
     * @param context
     * @param file    File
     * @return Uri
     */
    static Uri file2Uri(final Context context, final File file) {
        // Forwards so other utils in the package do not depend on UriUtils directly.
        return UriUtils.file2Uri(context, file);
    }

    /**
     * Delegates to StringUtils.isSpace.
     *
     * @param s The string.
     * @return the result of StringUtils.isSpace
     */
    static boolean isSpace(final String s) {
        return StringUtils.isSpace(s);
    }
    /**
     * Write file from input stream.
     *
     * @param filePath The path of file.
     * @param is       The input stream.
     */
    static void writeFileFromInputStream(final String filePath,
                                         final InputStream is) {
        // A blank path is passed on as a null File. The false flag asks for no append.
        FileIOUtils.writeFileFromIS(isSpace(filePath) ? null : new File(filePath), is, false,null);
    }

}
