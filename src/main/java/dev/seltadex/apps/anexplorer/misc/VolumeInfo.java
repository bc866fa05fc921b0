package dev.seltadex.apps.anexplorer.misc;

import android.os.Environment;

import java.io.File;

/**
 * A mounted or unmounted volume by its kind: the emulated shared storage, or a public volume such
 * as an SD card or a USB drive.
 */
public class VolumeInfo {
    public static final int TYPE_PUBLIC = 0;
    public static final int TYPE_EMULATED = 2;

    public int type;
    public String id;
    public String fsUuid;
    public DiskInfo disk;
    public final StorageVolume mVolume;

    /**
     * The emulated volume of the internal storage has the id "emulated", one on an adopted disk
     * "emulated;" and its uuid, a public volume "public:" and its uuid.
     */
    public VolumeInfo(StorageVolume volume) {
        mVolume = volume;
        type = volume.mEmulated ? TYPE_EMULATED : TYPE_PUBLIC;
        fsUuid = volume.mUuid;
        disk = volume.mDisk;
        if (type == TYPE_EMULATED) {
            id = fsUuid == null ? "emulated" : "emulated;" + fsUuid;
        } else {
            id = "public:" + fsUuid;
        }
    }

    public boolean isMountedReadable() {
        return Environment.MEDIA_MOUNTED.equals(mVolume.mState)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(mVolume.mState);
    }

    public boolean isMountedWritable() {
        return Environment.MEDIA_MOUNTED.equals(mVolume.mState);
    }

    public boolean isPrimary() {
        return mVolume.mPrimary;
    }

    /**
     * Apps see the primary volume and the public ones.
     */
    public boolean isVisible() {
        return isPrimary() || type == TYPE_PUBLIC;
    }

    /**
     * The platform shows each user only its own view of a volume, so every user id gives the
     * directory that this app sees.
     */
    public File getPathForUser(int userId) {
        return mVolume.mPath;
    }

    /**
     * Apps reach a volume only through its visible path.
     */
    public File getInternalPathForUser(int userId) {
        return getPathForUser(userId);
    }
}
