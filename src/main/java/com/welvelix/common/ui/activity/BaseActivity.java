/*
 * Base for the app's activities. It applies window and orientation setup through
 * ThemeActivityDelegate. When a subclass returns a TabDescriptor, it builds a TabActivityDelegate
 * and keeps the tabs in step across lifecycle calls. Subclasses override forcePortraitInPhones,
 * needSetTheme and getTabDescriptor to change this behaviour.
 */
package com.welvelix.common.ui.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import com.welvelix.common.activity.ThinkActivity;
import com.welvelix.common.ui.activity.tabactivity.TabActivityDelegate;

public abstract class BaseActivity extends ThinkActivity {

    public int mConfiguredThemeResId;

    public ThemeActivityDelegate mThemeActivityDelegate = new ThemeActivityDelegate();

    public TabActivityDelegate mTabActivityDelegate;

    public int getConfiguredThemeResId() {
        return mConfiguredThemeResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate because it requests a window feature, which Android allows
        // only before content is added.
        mThemeActivityDelegate.onPreCreate(this);

        super.onCreate(savedInstanceState);

        // With the default forcePortraitInPhones of true, onPostCreate receives true and phones
        // are locked to portrait.
        boolean enableRotate = !forcePortraitInPhones();
        mThemeActivityDelegate.onPostCreate(this, !enableRotate);

        TabActivityDelegate.TabDescriptor tabDescriptor = getTabDescriptor();
        if (tabDescriptor != null) {
            mTabActivityDelegate = new TabActivityDelegate(this, tabDescriptor);
            mTabActivityDelegate.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mTabActivityDelegate != null) {
            // Saves the selected tab under these keys only when tabs exist.
            outState.putString("current_tab_tag", mTabActivityDelegate.mCurrentTabTag);
            outState.putInt("current_tab_position", mTabActivityDelegate.mCurrentTabPosition);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mTabActivityDelegate != null) {
            // Refresh the red dot of every tab
            int tabCount = mTabActivityDelegate.mTabLayout.getTabCount();
            // Each start refreshes every tab's red dot, position by position, from the fragment at
            // that position.
            for (int i = 0; i < tabCount; i++) {
                mTabActivityDelegate.refreshRedDot(mTabActivityDelegate.getFragmentByPosition(i), i);
            }
            mTabActivityDelegate.mTabsAdapter.getThinkTabFragment(mTabActivityDelegate.mCurrentTabTag);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void setTheme(int resid) {
        if (needSetTheme()) {
            mThemeActivityDelegate.onSetTheme();
        }

        // The id is recorded after the delegate hook, so getConfiguredThemeResId reports the last
        // id passed here.
        mConfiguredThemeResId = resid;
        super.setTheme(resid);
    }

    public boolean needSetTheme() {
        return true;
    }

    public boolean forcePortraitInPhones() {
        return true;
    }

    /**
     * 如果Activity中使用 {@link TabActivityDelegate}，就需要让子类实现这个方法，否则不必实现
     */
    public TabActivityDelegate.TabDescriptor getTabDescriptor() {
        return null;
    }

    /**
     * Throws unless getTabDescriptor returned non-null during onCreate.
     */
    public TabActivityDelegate getTabActivityDelegate() {
        if (mTabActivityDelegate == null) {
            throw new IllegalStateException("Call getTabActivityDelegate() only when getTabDescriptor returns valid value!");
        }
        return mTabActivityDelegate;
    }
}
