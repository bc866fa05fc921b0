package dev.seltadex.apps.anexplorer.misc;

/**
 * The disk under a removable volume, with the platform's flags that tell its kind.
 */
public class DiskInfo {
    public static final int FLAG_SD = 1 << 2;
    public static final int FLAG_USB = 1 << 3;

    public final int flags;

    public DiskInfo(int flags) {
        this.flags = flags;
    }

    public boolean isSd() {
        return (flags & FLAG_SD) != 0;
    }

    public boolean isUsb() {
        return (flags & FLAG_USB) != 0;
    }

    @Override
    public String toString() {
        return "DiskInfo{flags=" + flags + "}";
    }
}
