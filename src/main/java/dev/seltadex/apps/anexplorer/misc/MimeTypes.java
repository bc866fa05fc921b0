package dev.seltadex.apps.anexplorer.misc;

import java.util.List;

public class MimeTypes {
    /**
     * The narrowest type that covers them all: one type when all are equal, "image/*" for
     * several images, else any type.
     */
    public static String findCommonMimeType(List<String> mimeTypes) {
        String common = null;
        for (String mimeType : mimeTypes) {
            if (mimeType == null || mimeType.indexOf('/') <= 0) {
                return "*/*";
            }
            if (common == null || common.equals(mimeType)) {
                common = mimeType;
                continue;
            }
            final String type = common.substring(0, common.indexOf('/'));
            if (!type.equals(mimeType.substring(0, mimeType.indexOf('/')))) {
                return "*/*";
            }
            common = type + "/*";
        }
        return common != null ? common : "*/*";
    }
}
