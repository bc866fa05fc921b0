/*
 * Describes one root a provider offers and classifies it. fromRootsCursor fills the fields from a
 * roots cursor row using the Root columns of DocumentsContract, and the is… predicates compare the
 * authority and root id with fixed constants, some by exact id, some by prefix and some by flag.
 * Equality and hashing use only authority and root id, so two objects with different titles or
 * free space count as the same root. The Parcel methods write and read the nine fields in one
 * fixed order.
 */
package dev.seltadex.apps.anexplorer.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import dev.seltadex.apps.anexplorer.model.DocumentsContract.Root;

/**
 * One root of a provider: a storage volume, a media library, the apps, a bookmark, the recycle
 * bin; its kind follows from its provider's authority and its root id.
 */
public class RootInfo implements Parcelable {
    /**
     * Authorities of the providers whose roots are recognised; the external storage and apps
     * values have the same text as ExternalStorageProvider.AUTHORITY and AppsProvider.AUTHORITY,
     * so their roots match the predicates below.
     */
    public static final String EXTERNAL_STORAGE_AUTHORITY = "dv.fileexplorer.filebrowser.filemanager.externalstorage.documents";
    public static final String MEDIA_AUTHORITY = "dv.fileexplorer.filebrowser.filemanager.media.documents";
    public static final String NONMEDIA_AUTHORITY = "dv.fileexplorer.filebrowser.filemanager.nonmedia.documents";
    public static final String APPS_AUTHORITY = "dv.fileexplorer.filebrowser.filemanager.apps.documents";
    public static final String NETWORK_AUTHORITY = "dv.fileexplorer.filebrowser.filemanager.networkstorage.documents";
    public static final String CLOUD_AUTHORITY = "dv.fileexplorer.filebrowser.filemanager.cloudstorage.documents";
    public static final String RECENTS_AUTHORITY = "dv.fileexplorer.filebrowser.filemanager.recents";
    public static final String ROOTED_STORAGE_AUTHORITY = "dv.fileexplorer.filebrowser.filemanager.rootedstorage.documents";
    public static final String DOWNLOADS_AUTHORITY = "com.android.providers.downloads.documents";

    /**
     * Root ids matched by the predicates; secondary and bookmark are used as prefixes, since
     * ExternalStorageProvider names bookmark roots bookmark followed by the row id, such as
     * "bookmark3".
     */
    public static final String ROOT_ID_PRIMARY = "primary";
    public static final String ROOT_ID_SECONDARY = "secondary";
    public static final String ROOT_ID_HOME = "home";
    public static final String ROOT_ID_PHONE = "phone";
    public static final String ROOT_ID_DOWNLOAD = "download";
    public static final String ROOT_ID_BLUETOOTH = "bluetooth";
    public static final String ROOT_ID_APP_BACKUP = "app_backup";
    public static final String ROOT_ID_RECYCLE_BIN = "recycle_bin";
    public static final String ROOT_ID_BOOKMARK = "bookmark";
    public static final String ROOT_ID_IMAGES = "images_root";
    public static final String ROOT_ID_VIDEOS = "videos_root";
    public static final String ROOT_ID_AUDIO = "audio_root";
    public static final String ROOT_ID_DOCUMENT = "document_root";
    public static final String ROOT_ID_ARCHIVE = "archive_root";
    public static final String ROOT_ID_APK = "apk_root";
    public static final String ROOT_ID_USER_APPS = "user_apps";
    public static final String ROOT_ID_SYSTEM_APPS = "system_apps";
    public static final String ROOT_ID_PROCESS = "process";
    public static final String ROOT_ID_CONNECTIONS = "connections";
    public static final String ROOT_ID_RECENTS = "recents";

    /**
     * Storage flags share the root flags column and sit on bits 17 to 20, clear of the
     * DocumentsContract Root bits.
     */
    public static final int FLAG_STORAGE_PRIMARY = 0x20000;
    public static final int FLAG_STORAGE_PUBLIC = 0x40000;
    public static final int FLAG_STORAGE_SD = 0x80000;
    public static final int FLAG_STORAGE_USB = 0x100000;

    public String authority;
    public String rootId;
    public int flags;
    public String title;
    public String summary;
    public String documentId;
    /**
     * -1 stands for unknown until fromRootsCursor or createFromParcel sets them.
     */
    public long availableBytes = -1;
    public long totalBytes = -1;
    public String path;

    /**
     * Reads the row at the cursor's current position; the caller positions and closes the cursor,
     * and passes the authority because the Root columns do not include it.
     */
    public static RootInfo fromRootsCursor(String authority, Cursor cursor) {
        final RootInfo root = new RootInfo();
        root.authority = authority;
        root.rootId = DocumentInfo.getCursorString(cursor, Root.COLUMN_ROOT_ID);
        root.flags = DocumentInfo.getCursorInt(cursor, Root.COLUMN_FLAGS);
        root.title = DocumentInfo.getCursorString(cursor, Root.COLUMN_TITLE);
        root.summary = DocumentInfo.getCursorString(cursor, Root.COLUMN_SUMMARY);
        root.documentId = DocumentInfo.getCursorString(cursor, Root.COLUMN_DOCUMENT_ID);
        root.availableBytes = DocumentInfo.getCursorLong(cursor, Root.COLUMN_AVAILABLE_BYTES);
        root.totalBytes = DocumentInfo.getCursorLong(cursor, Root.COLUMN_TOTAL_BYTES);
        root.path = DocumentInfo.getCursorString(cursor, Root.COLUMN_PATH);
        return root;
    }

    /**
     * Calls equals on the constant argument, so a null authority or root id gives false instead of
     * throwing.
     */
    private boolean is(String authority, String rootId) {
        return authority.equals(this.authority) && rootId.equals(this.rootId);
    }

    private boolean isExternal() {
        return EXTERNAL_STORAGE_AUTHORITY.equals(authority);
    }

    public boolean isHome() {
        return is(EXTERNAL_STORAGE_AUTHORITY, ROOT_ID_HOME);
    }

    public boolean isStorage() {
        return is(EXTERNAL_STORAGE_AUTHORITY, ROOT_ID_PRIMARY);
    }

    /**
     * Prefix match, so "secondary" and ids beginning with it count; the null check keeps
     * startsWith from throwing on a null id.
     */
    public boolean isSecondaryStorage() {
        return isExternal() && rootId != null && rootId.startsWith(ROOT_ID_SECONDARY);
    }

    /**
     * Ignores the root id and relies on the flag: flags 0x100001 on an external storage root is
     * USB storage.
     */
    public boolean isUsbStorage() {
        return isExternal() && (flags & FLAG_STORAGE_USB) != 0;
    }

    public boolean isPhoneStorage() {
        return is(ROOTED_STORAGE_AUTHORITY, ROOT_ID_PHONE);
    }

    /**
     * Every root of the rooted storage provider except the phone root.
     */
    public boolean isRootedStorage() {
        return ROOTED_STORAGE_AUTHORITY.equals(authority) && !isPhoneStorage();
    }

    public boolean isDownloadsFolder() {
        return is(EXTERNAL_STORAGE_AUTHORITY, ROOT_ID_DOWNLOAD);
    }

    /**
     * Any root of the downloads provider, unlike isDownloadsFolder, which is the download root of
     * external storage.
     */
    public boolean isDownloads() {
        return DOWNLOADS_AUTHORITY.equals(authority);
    }

    public boolean isBluetoothFolder() {
        return is(EXTERNAL_STORAGE_AUTHORITY, ROOT_ID_BLUETOOTH);
    }

    public boolean isAppBackupFolder() {
        return is(EXTERNAL_STORAGE_AUTHORITY, ROOT_ID_APP_BACKUP);
    }

    public boolean isRecycleBin() {
        return is(EXTERNAL_STORAGE_AUTHORITY, ROOT_ID_RECYCLE_BIN);
    }

    public boolean isBookmarkFolder() {
        return isExternal() && rootId != null && rootId.startsWith(ROOT_ID_BOOKMARK);
    }

    public boolean isImages() {
        return is(MEDIA_AUTHORITY, ROOT_ID_IMAGES);
    }

    public boolean isVideos() {
        return is(MEDIA_AUTHORITY, ROOT_ID_VIDEOS);
    }

    public boolean isAudio() {
        return is(MEDIA_AUTHORITY, ROOT_ID_AUDIO);
    }

    public boolean isDocument() {
        return is(NONMEDIA_AUTHORITY, ROOT_ID_DOCUMENT);
    }

    public boolean isArchive() {
        return is(NONMEDIA_AUTHORITY, ROOT_ID_ARCHIVE);
    }

    public boolean isApk() {
        return is(NONMEDIA_AUTHORITY, ROOT_ID_APK);
    }

    public boolean isUserApp() {
        return is(APPS_AUTHORITY, ROOT_ID_USER_APPS);
    }

    /**
     * True for both user and system app roots, while the process root is tested separately.
     */
    public boolean isAppPackage() {
        return isUserApp() || is(APPS_AUTHORITY, ROOT_ID_SYSTEM_APPS);
    }

    public boolean isAppProcess() {
        return is(APPS_AUTHORITY, ROOT_ID_PROCESS);
    }

    public boolean isRecents() {
        return is(RECENTS_AUTHORITY, ROOT_ID_RECENTS);
    }

    public boolean isConnections() {
        return is(NETWORK_AUTHORITY, ROOT_ID_CONNECTIONS);
    }

    /**
     * Every network root except the connections root.
     */
    public boolean isNetworkStorage() {
        return NETWORK_AUTHORITY.equals(authority) && !isConnections();
    }

    public boolean isCloudStorage() {
        return CLOUD_AUTHORITY.equals(authority);
    }

    public boolean isEditSupported() {
        return (flags & Root.FLAG_SUPPORTS_EDIT) != 0;
    }

    /**
     * Needs a non-null root, unlike isMedia, and matches only the three library roots.
     */
    public static boolean isLibraryMedia(RootInfo root) {
        return root.isImages() || root.isVideos() || root.isAudio();
    }

    /**
     * Accepts null and is true for any root id under the media authority.
     */
    public static boolean isMedia(RootInfo root) {
        return root != null && MEDIA_AUTHORITY.equals(root.authority);
    }

    public static boolean isNetwork(RootInfo root) {
        return root.isNetworkStorage();
    }

    /**
     * Identity is authority plus root id, so a refreshed root with a new title or free space
     * equals the old one; Objects.equals lets either field be null.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RootInfo)) {
            return false;
        }
        final RootInfo root = (RootInfo) o;
        return Objects.equals(authority, root.authority) && Objects.equals(rootId, root.rootId);
    }

    /**
     * Hashes exactly the two fields equals compares, so equal roots hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hash(authority, rootId);
    }

    @Override
    public String toString() {
        return "Root{authority=" + authority + ", rootId=" + rootId + ", title=" + title + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match createFromParcel; the parameter flags holds the Parcel write
     * flags, hence this.flags for the root's own flags.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(authority);
        dest.writeString(rootId);
        dest.writeInt(this.flags);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(documentId);
        dest.writeLong(availableBytes);
        dest.writeLong(totalBytes);
        dest.writeString(path);
    }

    /**
     * Reads back in the order writeToParcel wrote; a new field has to go at the same position on
     * both sides.
     */
    public static final Creator<RootInfo> CREATOR = new Creator<RootInfo>() {
        @Override
        public RootInfo createFromParcel(Parcel in) {
            final RootInfo root = new RootInfo();
            root.authority = in.readString();
            root.rootId = in.readString();
            root.flags = in.readInt();
            root.title = in.readString();
            root.summary = in.readString();
            root.documentId = in.readString();
            root.availableBytes = in.readLong();
            root.totalBytes = in.readLong();
            root.path = in.readString();
            return root;
        }

        @Override
        public RootInfo[] newArray(int size) {
            return new RootInfo[size];
        }
    };
}
