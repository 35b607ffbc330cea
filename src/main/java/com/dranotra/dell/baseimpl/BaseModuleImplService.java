/*
 * Binds each base-library processor interface to an implementation in this package by registering
 * a new instance with ModuleApiHelper, keyed by the interface class.
 */
package com.dranotra.dell.baseimpl;

import wbr.com.libbase.ModuleApiHelper;
import wbr.com.libbase.base.alipay.AlipayProcessor;
import wbr.com.libbase.base.compress.CompressProcessor;
import wbr.com.libbase.base.image.ImageProcessor;
import wbr.com.libbase.base.pick.PictureProcessor;
import wbr.com.libbase.base.recorder.RecorderProcessor;
import wbr.com.libbase.base.wx.WxProcessor;

public class BaseModuleImplService {

  /**
   * Each call registers six fresh instances, one per interface; image loading is served by
   * GlideImpl, not GlideEngine.
   */
  public static void init() {
    ModuleApiHelper.register(AlipayProcessor.class, new AlipayImpl());
    ModuleApiHelper.register(CompressProcessor.class, new CompressImpl());
    ModuleApiHelper.register(ImageProcessor.class, new GlideImpl());
    ModuleApiHelper.register(PictureProcessor.class, new PictureImpl());
    ModuleApiHelper.register(RecorderProcessor.class, new RecorderImpl());
    ModuleApiHelper.register(WxProcessor.class, new WxImpl());
  }

}
