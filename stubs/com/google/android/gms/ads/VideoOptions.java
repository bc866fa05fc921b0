/* Plain stand-in for the AdMob SDK's VideoOptions (stubs/): the placeholder ads hold no video, so the options change nothing. */
package com.google.android.gms.ads;

public final class VideoOptions {

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
