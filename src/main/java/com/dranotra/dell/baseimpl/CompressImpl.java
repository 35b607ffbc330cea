/*
 * Compresses images into two presets through CompressUtils that differ only in the limit passed to
 * setMaxSize; the list methods run both presets on each path and collect the files.
 */
package com.dranotra.dell.baseimpl;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wbr.com.libbase.base.compress.CompressOptions;
import wbr.com.libbase.base.compress.CompressProcessor;
import wbr.com.libbase.utils.CompressUtils;

public class CompressImpl implements CompressProcessor {

  @Override
  public File compressOneSmall(Context context, String path){
    // Small preset: pixel and quality compression, max pixel 720, max size 30 * 1024 = 30720; a
    // new CompressUtils is built on every call.
    CompressOptions options = CompressOptions.builder()
        .enablePixelCompress(true)
        .enableQualityCompress(true)
        .setMaxPixel(720)
        .setMaxSize(30 * 1024)
        .create();
    return new CompressUtils(context, options).compress(path);
  }

  @Override
  public File compressOneLarge(Context context, String path){
    // Large preset: identical except max size 500 * 1024 = 512000.
    CompressOptions options = CompressOptions.builder()
        .enablePixelCompress(true)
        .enableQualityCompress(true)
        .setMaxPixel(720)
        .setMaxSize(500 * 1024)
        .create();
    return new CompressUtils(context, options).compress(path);
  }

  /**
   * Returns all small versions first, followed by all large versions.
   */
  @Override
  public List<File> compressSmallAndLarge(Context context, List<String> paths){
    final List<File> smallList = new ArrayList<>(paths.size());
    final List<File> largeList = new ArrayList<>(paths.size());
    // Each path is compressed twice, so paths [a, b] give [aSmall, bSmall, aLarge, bLarge]; an
    // empty list gives an empty result.
    for (String path : paths){
      smallList.add(compressOneSmall(context, path));
      largeList.add(compressOneLarge(context, path));
    }
    final List<File> result = new ArrayList<>(paths.size() * 2);
    result.addAll(smallList);
    result.addAll(largeList);
    return result;
  }

  @Override
  public List<File> compressSmallAndLarge(Context context, String path){
    // The small file is always at index 0 and the large one at index 1.
    final File fileSmall = compressOneSmall(context, path);
    final File fileLarge = compressOneLarge(context, path);
    final List<File> result = new ArrayList<>(2);
    result.add(fileSmall);
    result.add(fileLarge);
    return result;
  }
}
