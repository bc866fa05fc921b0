/*
 * Wraps a DrawerLayout so callers can close and query drawers without null checks. The constructor
 * casts its argument, so it must be a DrawerLayout or null; with null, closeDrawer does nothing
 * and isDrawerOpen returns false.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

public class DrawerLayoutHelper {
    public DrawerLayout mDrawerLayout;

    public DrawerLayoutHelper(View view) {
        mDrawerLayout = (DrawerLayout) view;
    }

    public void closeDrawer(View view, boolean animate) {
        if (mDrawerLayout != null && view != null) {
            mDrawerLayout.closeDrawer(view, animate);
        }
    }

    public boolean isDrawerOpen(View drawerView) {
        return mDrawerLayout == null ? false : mDrawerLayout.isDrawerOpen(drawerView);
    }
}
