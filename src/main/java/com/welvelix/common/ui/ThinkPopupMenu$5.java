package com.welvelix.common.ui;

import android.widget.PopupWindow;

public class ThinkPopupMenu$5 implements PopupWindow.OnDismissListener {
    public final ThinkPopupMenu mThinkPopupMenu;

    public ThinkPopupMenu$5(ThinkPopupMenu thinkPopupMenu) {
        mThinkPopupMenu = thinkPopupMenu;
    }

    @Override
    public void onDismiss() {
        ThinkPopupMenu.ThinkPopupMenuCallback callback = mThinkPopupMenu.mCallback;
    }
}
