/*
 * Describes a remote config lookup either as one literal key string or as a prefix, segment list
 * and single postfix. toString renders whichever parts are set, and BaseRemoteConfigController
 * uses that text as its JSON cache key.
 */
package com.welvelix.common.remoteconfig;

import android.text.TextUtils;

public class RemoteConfigKey {
    public String mPrefix;
    public String mKey;
    public String[] mSegments;
    public String[] mPostfixes;

    /**
     * @param keyStr key in remote config
     */
    public RemoteConfigKey(String keyStr) {
        mKey = keyStr;
    }

    public RemoteConfigKey(String prefix, String[] segments, String postfix) {
        mPrefix = prefix;
        mSegments = segments;
        mPostfixes = new String[]{postfix};
    }

    @Override
    public String toString() {
        // Parts appear in the order key, prefix, postfix, segments; for example, prefix "p",
        // segments {"a","b"} and postfix "x" give [Prefix: p][Postfix: x][Segments: a,b].
        StringBuilder sb = new StringBuilder();
        if (mKey != null) {
            sb.append("[Key: ").append(mKey).append("]");
        }

        if (mPrefix != null) {
            sb.append("[Prefix: ").append(mPrefix).append("]");
        }

        if (mPostfixes != null && mPostfixes.length > 0) {
            sb.append("[Postfix: ").append(TextUtils.join(",", mPostfixes)).append("]");
        }

        if (mSegments != null && mSegments.length > 0) {
            sb.append("[Segments: ").append(TextUtils.join(",", mSegments)).append("]");
        }

        return sb.toString();
    }
}
