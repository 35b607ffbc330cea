/*
 * Turns bitmaps into grey-level images and writes a bitmap to disk as a PNG. Both conversions
 * compute grey as 0.3·R + 0.59·G + 0.11·B. getBinaryzationBitmap edits a mutable ARGB_8888 copy
 * one pixel at a time and forces pixels at or below 95 to black. convertGreyImg works on one bulk
 * pixel array and returns a new opaque RGB_565 bitmap. saveBitmapAsFile recycles the bitmap it is
 * given.
 */
package com.dranotra.dell.brz002;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageOper {

    /**
     * Pixels with grey above 95 keep their grey value rather than turning white; for example
     * R=G=B=100 gives grey 100 and stays grey, while R=G=B=90 gives 90 and becomes 0. The source
     * bitmap is left untouched because all edits go to the copy.
     */
    public static Bitmap getBinaryzationBitmap(Bitmap orgBitmap) {
        int width = orgBitmap.getWidth();//获取位图的宽
        int height = orgBitmap.getHeight();//获取位图的高
        int color = 0;
        int red, green, blue, bitRgb =95;
        Bitmap newBitmap = orgBitmap.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pixel = newBitmap.getPixel(i, j);
                //获得Alpha通道的值
                int alpha = pixel & 0xff000000;
                //获得红色区域
                red = ((pixel & 0x00ff0000) >> 16);
                //获得绿色区域
                green = ((pixel & 0x0000ff00) >> 8);
                //获得蓝色区域
                blue = (pixel & 0x000000ff);
                //套用公式，计算灰度值
                color = (int) ((float) red * 0.3 + (float) green * 0.59 + (float) blue * 0.11);
                //灰度值不超过阈值的像素置为黑色
                if (color <= bitRgb) {
                    // Only the grey value is zeroed, while the original alpha is kept when the
                    // pixel is written back.
                    color = 0;
                }
                //修改像素值
                newBitmap.setPixel(i, j, alpha | color | color << 16 | color << 8);
            }
        }
        return newBitmap;
    }
    /**
     * The array is row-major, so pixel (x=j, y=i) sits at index width*i+j. Alpha is forced to 0xFF
     * for every pixel, and RGB_565 stores 5 or 6 bits per channel, so fine grey steps are lost.
     */
    public static Bitmap convertGreyImg(Bitmap img) {
        int width = img.getWidth();         //获取位图的宽
        int height = img.getHeight();       //获取位图的高

        int[] pixels = new int[width * height]; //通过位图的大小创建像素点数组

        img.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = 0xFF << 24;
        for(int i = 0; i < height; i++)  {
            for(int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];
                int red = ((grey  & 0x00FF0000 ) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);
                grey = (int)((float) red * 0.3 + (float)green * 0.59 + (float)blue * 0.11);
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);   //创建灰度位图
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }


    /**
     * The bitmap is recycled in the finally block even when writing fails, so the caller must not
     * draw or reuse it after this call. Errors are only printed, and the caller gets no signal
     * that the file was not written.
     */
    public static void saveBitmapAsFile(File file, Bitmap bitmap) {
        try {
            Log.d("FileCache"  , "Saving File To Cache " +file.getPath());
            //创建输出流
            FileOutputStream fos = new FileOutputStream(file);
            //以PNG格式写入文件，100表示质量
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            //关闭输出流
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
