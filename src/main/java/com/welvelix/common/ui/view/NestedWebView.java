package com.welvelix.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView inside a CoordinatorLayout. NestedWebViewAppBarLayoutBehavior tells it whether its
 * scroll collapses the toolbar.
 */
public class NestedWebView extends WebView {
    public boolean mCollapseToolbar;

    public NestedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onChangeCollapseToolbar(boolean collapse, int dy) {
        mCollapseToolbar = collapse;
    }
}
