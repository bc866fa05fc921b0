/* Plain stand-in for the AdMob SDK's AdRequest (stubs/): a request carries nothing, the placeholder ad needs no targeting. */
package com.google.android.gms.ads;

public class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
