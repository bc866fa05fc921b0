/*
 * Gives one shared holder, created on the first getInstance call, of a map from string keys to
 * BundleHacked value sets.
 */
package dev.seltadex.apps.anexplorer.common;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class BundleHackedCollections {

    @SuppressLint("StaticFieldLeak")
    public static volatile BundleHackedCollections gInstance = null;

    public Map<String, BundleHacked> mData = new HashMap<>();

    /**
     * The volatile field lets later callers skip the lock, and the second null check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static BundleHackedCollections getInstance() {
        if (gInstance == null) {
            synchronized (BundleHackedCollections.class) {
                if (gInstance == null) {
                    gInstance = new BundleHackedCollections();
                }
            }
        }
        return gInstance;
    }

}
