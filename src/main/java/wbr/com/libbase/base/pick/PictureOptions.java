/*
 * Bundles picker settings: cropping and square cropping, camera use, a selection count, camera
 * visibility and single-choice mode. Values are collected on the nested Builder obtained from
 * aPictureOptions, and build copies them into a new instance. The class keeps the default public
 * constructor, so an instance can also be made directly, with every flag false and multiNum 0.
 */
package wbr.com.libbase.base.pick;

public class PictureOptions {
    public boolean isCrop;
    public boolean isSquareCrop;
    public boolean isCamera;
    /**
     * Stays 0 unless withMultiNum is called; the builder applies no range check.
     */
    public int multiNum;
    public boolean showCamera;
    public boolean isSingle;

    public static final class Builder {
        private boolean isCrop;
        private boolean isSquareCrop;
        private boolean isCamera;
        private int multiNum;
        private boolean showCamera;
        private boolean isSingle;

        private Builder() {
        }

        public static Builder aPictureOptions() {
            return new Builder();
        }



        public PictureOptions build() {
            PictureOptions pictureOptions = new PictureOptions();
            pictureOptions.isCrop = this.isCrop;
            pictureOptions.isSquareCrop = this.isSquareCrop;
            pictureOptions.isCamera = this.isCamera;
            pictureOptions.multiNum = this.multiNum;
            pictureOptions.showCamera = this.showCamera;
            pictureOptions.isSingle = this.isSingle;
            return pictureOptions;
        }

        public Builder withIsCamera(boolean isCamera) {
            this.isCamera = isCamera;
            return this;
        }

        public Builder withIsCrop(boolean isCrop) {
            this.isCrop = isCrop;
            return this;
        }

        /**
         * isSingle and multiNum are set independently; nothing here reconciles them.
         */
        public Builder withIsSingle(boolean isSingle) {
            this.isSingle = isSingle;
            return this;
        }

        public Builder withIsSquareCrop(boolean isSquareCrop) {
            this.isSquareCrop = isSquareCrop;
            return this;
        }

        public Builder withMultiNum(int multiNum) {
            this.multiNum = multiNum;
            return this;
        }

        public Builder withShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }
    }
}
