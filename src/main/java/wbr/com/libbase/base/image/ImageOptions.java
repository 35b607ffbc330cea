/*
 * Holds per-request image display settings: whether to skip the disk and memory caches, a
 * placeholder given as a Drawable or as a resource id, and a function that rewrites a URL string.
 * The constructor is private, so instances come only from the nested Builder. Its build copies
 * every collected value into a new instance, so one Builder can yield several independent option
 * objects.
 */
package wbr.com.libbase.base.image;

import android.graphics.drawable.Drawable;

import androidx.arch.core.util.Function;

public class ImageOptions {

    public boolean skipDisk;

    public boolean skipMemory;

    public Drawable placeHolder;

    /**
     * Zero when no resource placeholder has been set.
     */
    public int placeHolderRes = 0;

    public Function<String, String> convertUrl;

    private ImageOptions() {

    }

    public static final class Builder {
        private boolean skipDisk;
        private boolean skipMemory;
        private Drawable placeHolder;
        private int placeHolderRes;
        private Function<String, String> convertUrl;

        private Builder() {
        }

        public static Builder anImageOptions() {
            return new Builder();
        }

        public ImageOptions build() {
            ImageOptions imageOptions = new ImageOptions();
            imageOptions.skipDisk = this.skipDisk;
            imageOptions.skipMemory = this.skipMemory;
            imageOptions.placeHolder = this.placeHolder;
            imageOptions.placeHolderRes = this.placeHolderRes;
            imageOptions.convertUrl = this.convertUrl;
            return imageOptions;
        }

        public Builder withPlaceHolder(Drawable placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        /**
         * Sets only the resource id and leaves any Drawable from the other overload in place, so
         * both can be present.
         */
        public Builder withPlaceHolder(int placeHolderRes) {
            this.placeHolderRes = placeHolderRes;
            return this;
        }

        public Builder withSkipDisk(boolean skipDisk) {
            this.skipDisk = skipDisk;
            return this;
        }

        public Builder withSkipMemory(boolean skipMemory) {
            this.skipMemory = skipMemory;
            return this;
        }

        public Builder withConvertUrl(Function<String, String> convertUrl) {
            this.convertUrl = convertUrl;
            return this;
        }
    }
}
