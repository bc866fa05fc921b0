package dev.seltadex.apps.anexplorer.misc;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.welvelix.common.ThLog;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The storage volumes of this device, read from the platform's StorageManager. When it lists
 * none, the primary shared storage of Environment stands alone.
 */
public class StorageUtils {
    public static final ThLog gDebug = ThLog.createCommonLogger("StorageUtils");

    private final Context mContext;
    private final StorageManager mStorageManager;

    public StorageUtils(Context context) {
        mContext = context;
        mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
    }

    public List<VolumeInfo> getVolumes() {
        final List<VolumeInfo> volumes = new ArrayList<>();
        for (StorageVolume volume : getStorageMounts()) {
            volumes.add(new VolumeInfo(volume));
        }
        return volumes;
    }

    /**
     * The private volume under an emulated one. The platform lists no private volumes to apps;
     * the emulated volume carries their uuid and label, so it stands for its private volume.
     */
    public VolumeInfo findPrivateForEmulated(VolumeInfo emulatedVol) {
        return emulatedVol != null && emulatedVol.type == VolumeInfo.TYPE_EMULATED ? emulatedVol : null;
    }

    /**
     * The platform's label of the volume, else "SD card" for a public volume and "Internal
     * storage" for the others.
     */
    public static String getBestVolumeDescription(Context context, VolumeInfo vol) {
        if (vol == null) {
            return null;
        }
        if (!TextUtils.isEmpty(vol.mVolume.mDescription)) {
            return vol.mVolume.mDescription;
        }
        return context.getString(vol.type == VolumeInfo.TYPE_PUBLIC ? R.string.q2 : R.string.q6);
    }

    public List<StorageVolume> getStorageMounts() {
        final List<StorageVolume> mounts = new ArrayList<>();
        for (Object platformVolume : getPlatformVolumes()) {
            final File path = (File) invoke(platformVolume,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? "getDirectory" : "getPathFile");
            if (path == null) {
                continue;
            }
            final StorageVolume volume = new StorageVolume();
            volume.mPath = path;
            volume.mPrimary = Boolean.TRUE.equals(invoke(platformVolume, "isPrimary"));
            volume.mEmulated = Boolean.TRUE.equals(invoke(platformVolume, "isEmulated"));
            volume.mState = (String) invoke(platformVolume, "getState");
            volume.mUuid = (String) invoke(platformVolume, "getUuid");
            volume.mDescription = (String) invoke(platformVolume, "getDescription", mContext);
            if (Boolean.TRUE.equals(invoke(platformVolume, "isRemovable"))) {
                volume.mDisk = findDisk(platformVolume);
            }
            mounts.add(volume);
        }
        if (mounts.isEmpty()) {
            final StorageVolume primary = new StorageVolume();
            primary.mPath = Environment.getExternalStorageDirectory();
            primary.mPrimary = true;
            primary.mEmulated = !Environment.isExternalStorageRemovable();
            primary.mState = Environment.getExternalStorageState();
            mounts.add(primary);
        }
        return mounts;
    }

    private List<?> getPlatformVolumes() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return mStorageManager.getStorageVolumes();
            }
            return Arrays.asList((Object[]) StorageManager.class.getMethod("getVolumeList").invoke(mStorageManager));
        } catch (Exception e) {
            gDebug.e("Failed to list the storage volumes", e);
            return Collections.emptyList();
        }
    }

    /**
     * The disk of a removable volume, as the platform keeps it, or null where apps cannot read it.
     */
    private DiskInfo findDisk(Object platformVolume) {
        try {
            final Object volumeInfo = StorageManager.class.getMethod("findVolumeById", String.class)
                    .invoke(mStorageManager, invoke(platformVolume, "getId"));
            final Object disk = volumeInfo.getClass().getField("disk").get(volumeInfo);
            return disk == null ? null : new DiskInfo(disk.getClass().getField("flags").getInt(disk));
        } catch (Exception e) {
            gDebug.w("No disk info for " + platformVolume, e);
            return null;
        }
    }

    /**
     * Calls a method of a platform volume by name, also the ones that older releases hide; null
     * when the release lacks it.
     */
    private static Object invoke(Object target, String name, Object... args) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (Exception e) {
                    gDebug.w("Failed to call " + name, e);
                    return null;
                }
            }
        }
        return null;
    }
}
