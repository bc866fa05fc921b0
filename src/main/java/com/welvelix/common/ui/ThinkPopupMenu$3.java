package com.welvelix.common.ui;

import android.widget.PopupMenu;

public class ThinkPopupMenu$3 implements PopupMenu.OnDismissListener {
    public final ThinkPopupMenu mThinkPopupMenu;

    public ThinkPopupMenu$3(ThinkPopupMenu thinkPopupMenu) {
        mThinkPopupMenu = thinkPopupMenu;
    }

    @Override
    public void onDismiss(PopupMenu menu) {
        ThinkPopupMenu.ThinkPopupMenuCallback callback = mThinkPopupMenu.mCallback;
    }
}
