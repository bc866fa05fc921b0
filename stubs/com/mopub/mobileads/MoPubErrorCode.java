/* Plain stand-in for the MoPub SDK's MoPubErrorCode (stubs/): why an ad failed. */
package com.mopub.mobileads;

public enum MoPubErrorCode {
    UNSPECIFIED
}
