/*
 * A plain holder that StorageUtils fills field by field from a platform volume; the getters only
 * return those fields.
 */
package dev.seltadex.apps.anexplorer.misc;

import java.io.File;

/**
 * A storage volume as the platform shows it to apps.
 */
public class StorageVolume {
    public File mPath;
    public boolean mPrimary;
    public boolean mEmulated;
    public String mState;
    public String mUuid;
    public String mDescription;
    public DiskInfo mDisk;

    public String getUuid() {
        return mUuid;
    }

    public String getPath() {
        // Needs mPath set first.
        return mPath.getAbsolutePath();
    }

    public String getUserLabel() {
        return mDescription;
    }
}
