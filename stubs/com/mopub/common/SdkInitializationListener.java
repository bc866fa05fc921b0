/* Plain stand-in for the MoPub SDK's SdkInitializationListener (stubs/): told when the SDK start is done. */
package com.mopub.common;

public interface SdkInitializationListener {

    void onInitializationFinished();
}
