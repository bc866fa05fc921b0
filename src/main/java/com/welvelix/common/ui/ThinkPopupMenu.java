package com.welvelix.common.ui;

import android.content.Context;
import android.view.Gravity;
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
        mSystemPopupMenu = new PopupMenu(mContext, mPositionView, mGravity);
        for (ThinkMenuItem item : mData) {
            mSystemPopupMenu.getMenu().add(0, item.itemId, 0, item.name);
        }
        mSystemPopupMenu.setOnMenuItemClickListener(new ThinkPopupMenu$2(this));
        mSystemPopupMenu.setOnDismissListener(new ThinkPopupMenu$3(this));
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

}
