/*
 * Compresses one image in two stages. decode shrinks the pixels, first by power-of-two sampling
 * and then by exact scaling, when pixel compression is on; toJpeg then lowers JPEG quality step by
 * step until the byte size fits. compress ties the two together, writes the bytes to a new temp
 * file and always recycles the decoded bitmap. Every failure path returns the source file instead
 * of throwing.
 */
package wbr.com.libbase.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import wbr.com.libbase.base.compress.CompressOptions;

/**
 * 按 CompressOptions 把一张图片压成 JPEG，写到 cacheDir/compress 下并返回该文件。
 * 读不出图片或写文件失败时返回原文件，调用方照常上传。
 */
public class CompressUtils {

    private static final String TAG = "CompressUtils";

    private final Context mContext;
    private final CompressOptions mOptions;

    public CompressUtils(Context context, CompressOptions options) {
        // Holding the application context keeps this object from retaining an Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mOptions = options;
    }

    public File compress(String path) {
        File source = new File(path);
        Bitmap bitmap = decode(path);
        if (bitmap == null) {
            Logger.e(TAG, "cannot decode " + path);
            return source;
        }
        try {
            byte[] data = toJpeg(bitmap);
            File dir = new File(mContext.getCacheDir(), "compress");
            if (!dir.exists() && !dir.mkdirs()) {
                Logger.e(TAG, "cannot create " + dir);
                return source;
            }
            // createTempFile picks a new unique name on every call, so earlier outputs are not
            // overwritten.
            File out = File.createTempFile("img_", ".jpg", dir);
            try (FileOutputStream fos = new FileOutputStream(out)) {
                fos.write(data);
            }
            Logger.d(TAG, path + " -> " + out.getAbsolutePath() + " (" + source.length() + " -> " + data.length + ")");
            return out;
        } catch (IOException e) {
            Logger.e(TAG, "compress failed: " + e.getMessage());
            return source;
        } finally {
            // Runs on every path after a successful decode, including the early return when the
            // directory cannot be made.
            bitmap.recycle();
        }
    }

    /**
     * 像素压缩：先用 inSampleSize（2的幂）粗缩，再精确缩放到长边不超过 maxPixel
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int maxPixel = mOptions.getMaxPixel();
        // Pixel reduction applies only when it is enabled, the limit is positive and the image is
        // actually larger than the limit; otherwise the file decodes at full size.
        boolean pixel = mOptions.isEnablePixelCompress() && maxPixel > 0 && longSide > maxPixel;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (pixel) {
            // Stops while the decoded long side is still at least maxPixel, so the exact scaling
            // below only ever shrinks. Example: 4000x3000 with maxPixel 1280 takes sample 2
            // (2000x1500), since 4 would give 1000; scale 0.64 then yields 1280x960.
            while (longSide / (options.inSampleSize * 2) >= maxPixel) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !pixel) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int decodedLong = Math.max(w, h);
        // The decoder may round sampled sizes, so the decoded size is checked again rather than
        // assumed.
        if (decodedLong <= maxPixel) {
            return bitmap;
        }
        float scale = (float) maxPixel / decodedLong;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
        // createScaledBitmap can return the same object when the size is unchanged, and recycling
        // it then would destroy the result.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 质量压缩：从90开始每次降10，直到不超过 maxSize 或到最低质量10
     */
    private byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (!mOptions.isEnableQualityCompress() || mOptions.getMaxSize() <= 0) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            return baos.toByteArray();
        }
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Compared against the encoded byte count. Example with a 200000 limit: 350000 at quality
        // 90, 260000 at 80, 190000 at 70, so 70 is kept. At quality 10 the loop stops even if the
        // data is still too large.
        while (baos.size() > mOptions.getMaxSize() && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        return baos.toByteArray();
    }
}
