/*
 * Lets the app bar react when a NestedWebView scrolls inside a CoordinatorLayout. On each nested
 * pre-scroll from such a web view, it tells the web view whether its top edge has reached the
 * bottom of a header view in the app bar. The default AppBarLayout handling then runs. The header
 * is looked up once and cached. The lookup takes the first Toolbar found by a depth-first search
 * of the app bar, or else the app bar's first child.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * CoordinatorLayout 嵌套 WebView 时，滚动 WebView 通知给 Toolbar 做特殊处理
 */
public class NestedWebViewAppBarLayoutBehavior extends AppBarLayout.Behavior {
    
    /**
     * Cached header view. It stays null until the first pre-scroll from a NestedWebView and is not
     * looked up again if the app bar's children change later.
     */
    public View mHeaderView;
    
    public NestedWebViewAppBarLayoutBehavior() {
        super();
    }
    
    public NestedWebViewAppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout abl, View target, int dx, int dy, int[] consumed, int type) {
        // Only NestedWebView targets get the collapse notice; other scrolling children go straight
        // to the default handling below.
        if (target instanceof NestedWebView) {
            
            if (mHeaderView == null) {
                mHeaderView = findToolbar(abl);
                if (mHeaderView == null) {
                    if (abl.getChildCount() > 0) {
                        mHeaderView = abl.getChildAt(0);
                    }
                    
                    // With no Toolbar and an empty app bar there is nothing to measure against, so
                    // this returns early and also skips the default handling for this pre-scroll.
                    if (mHeaderView == null) {
                        return;
                    }
                }
            }
            
            // Screen coordinates are read on every call, so the comparison follows the current
            // positions of the header and web view as the app bar moves.
            int[] headerLocation = new int[2];
            mHeaderView.getLocationOnScreen(headerLocation);
            
            int[] targetLocation = new int[2];
            target.getLocationOnScreen(targetLocation);
            // 允许滑动的范围
            int headerY = headerLocation[1] + mHeaderView.getHeight();
            
            int[] appBarLocation = new int[2];
            int targetTop = targetLocation[1];
            abl.getLocationOnScreen(appBarLocation);
            // Example: a header whose top is at 100 with height 56 gives headerY 156. A web view
            // whose top is at 150 reports true, and one at 200 reports false.
            if (targetTop <= headerY) {
                ((NestedWebView) target).onChangeCollapseToolbar(true, dy);
            } else {
                ((NestedWebView) target).onChangeCollapseToolbar(false, dy);
            }
        }
        // Runs for every target, so the app bar still scrolls normally; the NestedWebView call
        // above only informs the web view.
        super.onNestedPreScroll(coordinatorLayout, abl, target, dx, dy, consumed, type);
    }
    
    /**
     * Searches children in order, depth first, and returns the first Toolbar at any depth, or null
     * when there is none.
     */
    private Toolbar findToolbar(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof Toolbar) {
                return (Toolbar) child;
            } else if (child instanceof ViewGroup) {
                Toolbar toolbar = findToolbar((ViewGroup) child);
                if (toolbar != null) {
                    return toolbar;
                }
            }
        }
        return null;
    }
}
