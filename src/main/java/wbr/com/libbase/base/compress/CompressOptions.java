/*
 * Holds image compression settings, by default both steps on, 1280 px and 200 KB. The Builder
 * writes straight into one CompressOptions, and create returns that same object, so builder calls
 * made after create still change it.
 */
package wbr.com.libbase.base.compress;

/**
 * 图片压缩参数，用 builder() 构建：
 * 像素压缩把长边缩到 maxPixel 以内；质量压缩把 JPEG 降到 maxSize 字节以内（尽量）。
 */
public class CompressOptions {

    private boolean enablePixelCompress = true;
    private boolean enableQualityCompress = true;
    /** 长边最大像素 */
    private int maxPixel = 1280;
    /** 目标文件大小（字节） */
    private int maxSize = 200 * 1024;

    private CompressOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public boolean isEnablePixelCompress() {
        return enablePixelCompress;
    }

    public boolean isEnableQualityCompress() {
        return enableQualityCompress;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public static final class Builder {
        /**
         * No value is checked, so zero or negative sizes are kept as given.
         */
        private final CompressOptions options = new CompressOptions();

        private Builder() {
        }

        public Builder enablePixelCompress(boolean enable) {
            options.enablePixelCompress = enable;
            return this;
        }

        public Builder enableQualityCompress(boolean enable) {
            options.enableQualityCompress = enable;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            options.maxPixel = maxPixel;
            return this;
        }

        public Builder setMaxSize(int maxSize) {
            options.maxSize = maxSize;
            return this;
        }

        public CompressOptions create() {
            // Every call returns the same instance, not a copy.
            return options;
        }
    }
}
