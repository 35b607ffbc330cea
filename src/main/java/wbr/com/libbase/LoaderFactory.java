/*
 * Gives the app one shared object that hands out six feature services. Each service is fetched
 * from ModuleApiHelper's registry by its interface class the first time its getter runs, and is
 * then kept in a field. Every getter uses the same lock and a double check. If nothing is
 * registered under a class yet, the getter returns null and looks it up again on the next call, so
 * a service must be registered before its getter can return non-null.
 */
package wbr.com.libbase;

import wbr.com.libbase.base.alipay.AlipayProcessor;
import wbr.com.libbase.base.compress.CompressProcessor;
import wbr.com.libbase.base.image.ImageProcessor;
import wbr.com.libbase.base.pick.PictureProcessor;
import wbr.com.libbase.base.recorder.RecorderProcessor;
import wbr.com.libbase.base.wx.WxProcessor;

public class LoaderFactory {
    /**
     * Single lock shared by all six getters, so no two lookups ever run at the same moment.
     */
    private final static Object object = new Object();

    /**图片加载、裁剪**/
    private ImageProcessor mImageProcessor;
    /**图片压缩**/
    private CompressProcessor mCompressProcessor;
    /**图片拍照选取**/
    private PictureProcessor mPictureProcessor;
    /**支付宝**/
    private AlipayProcessor mAlipayProcessor;
    /**录音**/
    private RecorderProcessor mRecorderProcessor;
    /**微信**/
    private WxProcessor mWxProcessor;

    private LoaderFactory() {
    }

    /**
     * The instance is built the first time SingletonHolder is touched; the JVM initialises that
     * class once, so no locking is needed here.
     */
    public static LoaderFactory getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The outer check skips the lock once the field is set; the inner check stops a thread that
     * waited on the lock from repeating the lookup. The five getters below follow the same
     * pattern.
     */
    public ImageProcessor getImage() {
        if (mImageProcessor == null) {
            synchronized (object) {
                if (mImageProcessor == null) {
                    mImageProcessor = ModuleApiHelper.getModuleApi(ImageProcessor.class);
                }
            }
        }
        return mImageProcessor;
    }

    public CompressProcessor getCompress() {
        if (mCompressProcessor == null) {
            synchronized (object) {
                if (mCompressProcessor == null) {
                    mCompressProcessor = ModuleApiHelper.getModuleApi(CompressProcessor.class);
                }
            }
        }
        return mCompressProcessor;
    }

    public PictureProcessor getPicture() {
        if (mPictureProcessor == null) {
            synchronized (object) {
                if (mPictureProcessor == null) {
                    mPictureProcessor = ModuleApiHelper.getModuleApi(PictureProcessor.class);
                }
            }
        }
        return mPictureProcessor;
    }

    public AlipayProcessor getAlipay() {
        if (mAlipayProcessor == null) {
            synchronized (object) {
                if (mAlipayProcessor == null) {
                    mAlipayProcessor = ModuleApiHelper.getModuleApi(AlipayProcessor.class);
                }
            }
        }
        return mAlipayProcessor;
    }

    public RecorderProcessor getRecorder() {
        if (mRecorderProcessor == null) {
            synchronized (object) {
                if (mRecorderProcessor == null) {
                    mRecorderProcessor = ModuleApiHelper.getModuleApi(RecorderProcessor.class);
                }
            }
        }
        return mRecorderProcessor;
    }

    public WxProcessor getWx() {
        if (mWxProcessor == null) {
            synchronized (object) {
                if (mWxProcessor == null) {
                    mWxProcessor = ModuleApiHelper.getModuleApi(WxProcessor.class);
                }
            }
        }
        return mWxProcessor;
    }

    private static class SingletonHolder {
        private static final LoaderFactory instance = new LoaderFactory();
    }
}
