/* Stand-in for the Yandex Mobile Ads SDK (com.yandex.mobile.ads), which is not served here: see AdView. */
package com.yandex.mobile.ads.nativeads;

public class NativeAdLoaderConfiguration {
    public static class Builder {
        /**
         * Block ID and flag are ignored here.
         */
        public Builder(String blockId, boolean shouldLoadImagesAutomatically) {
        }

        public Builder setImageSizes(String imageSizes) {
            return this;
        }

        public NativeAdLoaderConfiguration build() {
            return new NativeAdLoaderConfiguration();
        }
    }
}
