/*
 * Keeps, for each authority, the list of roots its provider reported. The map fills on first use,
 * or when a caller asks for one authority to be read again. Every lookup copies all cached roots
 * into a fresh list and scans that list, so callers see providers in map order and never touch the
 * stored lists. Reads and replacements both lock on the cache object.
 */
package dev.seltadex.apps.anexplorer.misc;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.RootInfo;

/**
 * The roots of the app's document providers, read from each provider and kept per authority
 * until that provider's roots are read again.
 */
public class RootsCache {
    /** The providers whose roots the app shows, in the order they are listed. */
    public static final String[] AUTHORITIES = {
            RootInfo.EXTERNAL_STORAGE_AUTHORITY, RootInfo.MEDIA_AUTHORITY, RootInfo.APPS_AUTHORITY,
            RootInfo.NETWORK_AUTHORITY,
    };

    private final Context mContext;
    /**
     * Key order is the order in which authorities were first put. A later put for the same key
     * keeps its place, so after a full load the roots follow AUTHORITIES.
     */
    private final Map<String, List<RootInfo>> mRoots = new LinkedHashMap<>();

    public RootsCache(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Reads the roots of every provider again. */
    public void updateAsync() {
        // Each query runs on the calling thread, one authority after another.
        for (String authority : AUTHORITIES) {
            updateAuthority(authority);
        }
    }

    public static void updateRoots(Context context, String authority) {
        // Goes through the cache that DocumentsApplication hands out, so the refresh lands there
        // rather than in some other instance.
        DocumentsApplication.getRootsCache().updateAuthority(authority);
    }

    public synchronized void updateAuthority(String authority) {
        mRoots.put(authority, loadRoots(authority));
    }

    private List<RootInfo> loadRoots(String authority) {
        final List<RootInfo> roots = new ArrayList<>();
        final ContentResolver resolver = mContext.getContentResolver();
        try (Cursor cursor = resolver.query(DocumentsContract.buildRootsUri(authority), null, null, null, null)) {
            // A null cursor gives an empty list.
            while (cursor != null && cursor.moveToNext()) {
                roots.add(RootInfo.fromRootsCursor(authority, cursor));
            }
        } catch (Exception e) {
            // A failed query keeps whatever rows were read before it, possibly none. That list is
            // still stored, so the authority counts as loaded.
            android.util.Log.w("RootsCache", "Failed to load roots of " + authority, e);
        }
        return roots;
    }

    public synchronized Collection<RootInfo> getRoots() {
        // The map is empty only until the first put. Even an authority with no roots leaves an
        // empty list behind, so this does not reload on every call.
        if (mRoots.isEmpty()) {
            updateAsync();
        }
        final List<RootInfo> roots = new ArrayList<>();
        for (List<RootInfo> authorityRoots : mRoots.values()) {
            roots.addAll(authorityRoots);
        }
        return roots;
    }

    public RootInfo getRootInfo(String authority, String rootId) {
        for (RootInfo root : getRoots()) {
            if (root.authority.equals(authority) && root.rootId.equals(rootId)) {
                return root;
            }
        }
        return null;
    }

    /**
     * Returns the first storage root in map order, or null when there is none.
     */
    public RootInfo getPrimaryRoot() {
        for (RootInfo root : getRoots()) {
            if (root.isStorage()) {
                return root;
            }
        }
        return null;
    }

    /**
     * Collects every match in map order; gives an empty list, not null, when none match.
     */
    public ArrayList<RootInfo> getAllSecondaryRoot() {
        final ArrayList<RootInfo> roots = new ArrayList<>();
        for (RootInfo root : getRoots()) {
            if (root.isSecondaryStorage()) {
                roots.add(root);
            }
        }
        return roots;
    }

    public RootInfo getRecycleBinRoot() {
        for (RootInfo root : getRoots()) {
            if (root.isRecycleBin()) {
                return root;
            }
        }
        return null;
    }

    public RootInfo getAppsBackupRoot() {
        for (RootInfo root : getRoots()) {
            if (root.isAppBackupFolder()) {
                return root;
            }
        }
        return null;
    }
}
