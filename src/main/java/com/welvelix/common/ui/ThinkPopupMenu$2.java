package com.welvelix.common.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import dev.seltadex.apps.anexplorer.fragment.RootsFragment$11;

// Forwards clicks on the system popup menu to the item click listener
public class ThinkPopupMenu$2 implements PopupMenu.OnMenuItemClickListener {
    public final ThinkPopupMenu mThinkPopupMenu;

    public ThinkPopupMenu$2(ThinkPopupMenu thinkPopupMenu) {
        mThinkPopupMenu = thinkPopupMenu;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (mThinkPopupMenu.mItemClickListener != null) {
            ThinkPopupMenu.ThinkMenuItem customMenuItem = new ThinkPopupMenu.ThinkMenuItem
                    (menuItem.getItemId(), menuItem.getTitle().toString());
            ((RootsFragment$11) mThinkPopupMenu.mItemClickListener).onMenuItemClick(customMenuItem);
        }
        return true;
    }
}
