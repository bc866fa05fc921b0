/* Plain stand-in for the AdMob SDK's PublisherAdRequest (stubs/): a request carries nothing, the placeholder ad needs no targeting. */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {

    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
