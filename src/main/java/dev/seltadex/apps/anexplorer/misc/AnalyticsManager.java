package dev.seltadex.apps.anexplorer.misc;

import com.welvelix.common.track.EasyTracker;

/**
 * Names of the app's usage events and of their values.
 */
public class AnalyticsManager {
    public static final String FILE_COUNT = "file_count";
    public static final String FILE_MOVE = "file_move";

    /**
     * Records that a folder was bookmarked.
     */
    public static void logBookmarkEvent() {
        EasyTracker.getInstance().sendEvent("bookmark", null);
    }
}
