/* Plain stand-in for the AdMob SDK's VideoController (stubs/): the placeholder ads hold no video. */
package com.google.android.gms.ads;

public class VideoController {

    public boolean hasVideoContent() {
        return false;
    }
}
