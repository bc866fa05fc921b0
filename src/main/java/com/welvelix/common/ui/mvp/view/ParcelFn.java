/*
 * Flattens a Bundle to raw bytes. It writes the Bundle as a tagged value into a pooled Parcel,
 * copies the bytes out, and then recycles the Parcel.
 */
package com.welvelix.common.ui.mvp.view;

import android.os.Bundle;
import android.os.Parcel;

/**
 * Copies a saved state through a Parcel.
 */
public class ParcelFn {
    public static final ClassLoader CLASS_LOADER = ParcelFn.class.getClassLoader();

    public static byte[] marshall(Bundle bundle) {
        Parcel parcel = Parcel.obtain();
        parcel.writeValue(bundle);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }
}
