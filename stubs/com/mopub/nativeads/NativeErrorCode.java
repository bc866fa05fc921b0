/* Plain stand-in for the MoPub SDK's NativeErrorCode (stubs/): why a native ad failed. */
package com.mopub.nativeads;

public enum NativeErrorCode {
    UNSPECIFIED
}
