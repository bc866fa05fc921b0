/*
 * Wraps Android's PopupMenu so callers supply plain ThinkMenuItem objects and get a ThinkMenuItem
 * back on click. The caller sets mData, and optionally mGravity and mItemClickListener, then calls
 * show, which builds a fresh system menu anchored at mPositionView. The nested listener classes
 * hold the owning menu and read its fields when the event happens, so a listener set after show
 * still receives clicks. MenuItemViewClickListener serves item views in a PopupWindow: it notifies
 * the listener, then dismisses that window and the system menu.
 */
package com.welvelix.common.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.PopupWindow;

import java.util.List;

public class ThinkPopupMenu {

    // Context
    public Context mContext;

    // view with which the menu is positioned
    public View mPositionView;

    // 数据
    public List<ThinkMenuItem> mData;

    // Popup Window
    public PopupWindow mPopupWindow;

    /**
     * Passed to the PopupMenu constructor; END aligns the menu to the end edge of the anchor view.
     */
    public int mGravity = Gravity.END;

    public int mMinWidth = -1;

    public ThinkPopupMenuCallback mCallback;

    public PopupMenu mSystemPopupMenu;

    public OnThinkMenuItemClickListener mItemClickListener;

    public boolean mUseSystemPopupMenu = true;

    // 弹出菜单点击之后的事件监听
    public interface OnThinkMenuItemClickListener {
        void onMenuItemClick(ThinkMenuItem item);
    }

    public interface ThinkPopupMenuCallback {
    }

    public ThinkPopupMenu(Context context, View positionView) {
        mContext = context;
        mPositionView = positionView;
    }

    // Shows mData as the system popup menu at the position view
    public void show() {
        // Each call creates a new PopupMenu and replaces the reference in mSystemPopupMenu. mData
        // must be non-null, or the loop throws.
        mSystemPopupMenu = new PopupMenu(mContext, mPositionView, mGravity);
        for (ThinkMenuItem item : mData) {
            // Group and order are 0 for every item; itemId is what the click listener later reads
            // back.
            mSystemPopupMenu.getMenu().add(0, item.itemId, 0, item.name);
        }
        mSystemPopupMenu.setOnMenuItemClickListener(new SystemMenuItemClickListener(this));
        mSystemPopupMenu.setOnDismissListener(new SystemMenuDismissListener(this));
        mSystemPopupMenu.show();
    }

    // 弹出菜单项
    public static class ThinkMenuItem {
        public int itemId;
        public String name;
        public int iconResId;

        public ThinkMenuItem() {
        }

        public ThinkMenuItem(int itemId, String name) {
            this.itemId = itemId;
            this.name = name;
        }
    }

    // Forwards clicks on the system popup menu to the item click listener
    public static class SystemMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        /**
         * Reads mItemClickListener from the menu at click time rather than capturing it at
         * construction.
         */
        public final ThinkPopupMenu mThinkPopupMenu;

        public SystemMenuItemClickListener(ThinkPopupMenu thinkPopupMenu) {
            mThinkPopupMenu = thinkPopupMenu;
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (mThinkPopupMenu.mItemClickListener != null) {
                // The item is rebuilt from the menu's id and title, so iconResId is 0 and it is a
                // new object, not the one in mData. Match items by itemId.
                ThinkPopupMenu.ThinkMenuItem customMenuItem = new ThinkPopupMenu.ThinkMenuItem
                        (menuItem.getItemId(), menuItem.getTitle().toString());
                mThinkPopupMenu.mItemClickListener.onMenuItemClick(customMenuItem);
            }
            // Returns true to mark the click as consumed, even when no listener is set.
            return true;
        }
    }

    public static class SystemMenuDismissListener implements PopupMenu.OnDismissListener {
        public final ThinkPopupMenu mThinkPopupMenu;

        public SystemMenuDismissListener(ThinkPopupMenu thinkPopupMenu) {
            mThinkPopupMenu = thinkPopupMenu;
        }

        @Override
        public void onDismiss(PopupMenu menu) {
            ThinkPopupMenu.ThinkPopupMenuCallback callback = mThinkPopupMenu.mCallback;
        }
    }

    // Notifies the listener of the clicked item and closes the menu
    public static class MenuItemViewClickListener implements View.OnClickListener {
        public final ThinkPopupMenu mThinkPopupMenu;
        public final ThinkPopupMenu.ThinkMenuItem mItem;

        public MenuItemViewClickListener(ThinkPopupMenu thinkPopupMenu, ThinkPopupMenu.ThinkMenuItem item) {
            mThinkPopupMenu = thinkPopupMenu;
            mItem = item;
        }

        @Override
        public void onClick(View view) {
            ThinkPopupMenu.OnThinkMenuItemClickListener itemClickListener = mThinkPopupMenu.mItemClickListener;
            if (itemClickListener != null) {
                itemClickListener.onMenuItemClick(mItem);
            }

            // The window field is nulled after dismissing, so a second click leaves it alone. The
            // system menu reference is kept.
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

    public static class PopupWindowDismissListener implements PopupWindow.OnDismissListener {
        public final ThinkPopupMenu mThinkPopupMenu;

        public PopupWindowDismissListener(ThinkPopupMenu thinkPopupMenu) {
            mThinkPopupMenu = thinkPopupMenu;
        }

        @Override
        public void onDismiss() {
            ThinkPopupMenu.ThinkPopupMenuCallback callback = mThinkPopupMenu.mCallback;
        }
    }
}
