/*
 * Reads image dimensions from the file header, and decodes a file at a power-of-two reduced size
 * chosen from a requested width and height.
 */
package wbr.com.libbase.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片尺寸与采样解码
 */
public class BitmapUtils {

    /**
     * 只读图片头，不解码像素
     *
     * @return {宽, 高}，读不出时为 {-1, -1}
     */
    public static int[] getBitmapSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * 按目标宽高采样解码：inSampleSize 取2的幂，解码结果宽高都不小于 reqWidth / reqHeight
     */
    public static Bitmap compressBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The same Options object is reused: the bounds pass fills its size fields, and turning
        // inJustDecodeBounds off makes the second call decode pixels.
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Example: a 4000x3000 image with 1000x1000 requested tries 2 (2000x1500, both fit), then
        // 4 (1000x750, height too small), so it keeps 2. Non-positive requests skip the reduction
        // entirely.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
