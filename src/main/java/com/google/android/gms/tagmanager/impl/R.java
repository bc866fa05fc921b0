package com.google.android.gms.tagmanager.impl;

public final class R {
    public static final class string {
        public static final int tagmanager_preview_dialog_button = 2131821255;
        public static final int tagmanager_preview_dialog_message = 2131821256;
        public static final int tagmanager_preview_dialog_title = 2131821257;
    }
}
