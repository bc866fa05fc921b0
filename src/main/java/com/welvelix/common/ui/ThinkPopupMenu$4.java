package com.welvelix.common.ui;

import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import dev.seltadex.apps.anexplorer.fragment.RootsFragment$11;

// Notifies the listener of the clicked item and closes the menu
public class ThinkPopupMenu$4 implements View.OnClickListener {
    public final ThinkPopupMenu mThinkPopupMenu;
    public final ThinkPopupMenu.ThinkMenuItem mItem;

    public ThinkPopupMenu$4(ThinkPopupMenu thinkPopupMenu, ThinkPopupMenu.ThinkMenuItem item) {
        mThinkPopupMenu = thinkPopupMenu;
        mItem = item;
    }

    @Override
    public void onClick(View view) {
        ThinkPopupMenu.OnThinkMenuItemClickListener itemClickListener = mThinkPopupMenu.mItemClickListener;
        if (itemClickListener != null) {
            ((RootsFragment$11) itemClickListener).onMenuItemClick(mItem);
        }

        PopupWindow popupWindow = mThinkPopupMenu.mPopupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
            mThinkPopupMenu.mPopupWindow = null;
        }

        PopupMenu systemPopupMenu = mThinkPopupMenu.mSystemPopupMenu;
        if (systemPopupMenu != null) {
            systemPopupMenu.dismiss();
        }
    }
}
