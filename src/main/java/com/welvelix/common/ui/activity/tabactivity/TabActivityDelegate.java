/*
 * Builds a tabbed screen for a FragmentActivity. onCreate sets the content view, links a
 * CustomViewPager to a TabLayout through TabsAdapter, gives each tab a ThTabView, and selects
 * either the restored tab or the start tab. The tab list and layout ids come from a TabDescriptor,
 * which is wrapped in DefaultStyleableTabDescriptor when it supplies no colors.
 * mTabResourceHandlers and the adapter's mTabInfoList are filled in the same order, so one tab
 * position indexes both. The selection listener swaps each tab view between highlight and normal
 * styling and records the current position and tag.
 */
package com.welvelix.common.ui.activity.tabactivity;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.welvelix.common.ThLog;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.view.ThTabView;
import com.welvelix.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TabActivityDelegate {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    public interface TabDescriptor {
        List<SingleTab> buildTabs();

        int getMainContentViewResourceId();

        int getTabLayoutResourceId();

        int getViewPagerResourceId();

        /**
         * Used only when no position of zero or more was restored; an out-of-range value selects
         * nothing, since getTabAt then returns null.
         */
        int getStartTab();

        int getOffscreenPageLimit();

        boolean isSwipeDisabled();

        /**
         * When false, onCreate hides both the selected-tab underline and every tab's title text.
         */
        boolean showTabIndicatorLine();

        boolean showTabIcon();
    }

    /**
     * Per-tab title and icons; the two icon ids are swapped on the tab view as it gains or loses
     * selection.
     */
    public interface TabContentResourceHandler {
        String indicatorTitle();

        int indicatorNormalIcon();

        int indicatorHighlightIcon();
    }

    /**
     * tag becomes the TabInfo tag and, once selected, mCurrentTabTag; reflectClass is the Fragment
     * class the adapter instantiates by name, so it needs a public no-argument constructor.
     */
    public static class SingleTab {
        public String tag;
        public TabContentResourceHandler tabContentResourceHandler;
        public Class<?> reflectClass;
    }

    /**
     * shouldHintTabIcon decides whether the icon is tinted with these colors as well as the title
     * text.
     */
    public interface StyleableTabDescriptor extends TabDescriptor {
        int getHighlightColor();

        int getNormalColor();

        boolean shouldHintTabIcon();
    }

    /**
     * Not static, because its color lookups use the enclosing delegate's mActivity; every other
     * call forwards to the wrapped descriptor, and icon tinting is always on.
     */
    public class DefaultStyleableTabDescriptor implements StyleableTabDescriptor {

        public TabDescriptor mTabDescriptor;

        public DefaultStyleableTabDescriptor(TabDescriptor tabDescriptor) {
            this.mTabDescriptor = tabDescriptor;
        }

        public List<SingleTab> buildTabs() {
            return mTabDescriptor.buildTabs();
        }

        public int getHighlightColor() {
            // Resolves the resource through the theme attribute, with th_tab_highlight passed as
            // the fallback, so the highlight can follow the current theme.
            int colorResId = CommonUtils.getColorResIdOfAttr(mActivity, R.attr.colorThTabIconHighlight,
                    R.color.th_tab_highlight);
            return ContextCompat.getColor(mActivity, colorResId);
        }

        public int getNormalColor() {
            // Unlike the highlight color, this is a fixed resource rather than one looked up
            // through a theme attribute.
            return ContextCompat.getColor(mActivity, R.color.th_tab_icon);
        }

        public int getMainContentViewResourceId() {
            return mTabDescriptor.getMainContentViewResourceId();
        }

        public int getTabLayoutResourceId() {
            return mTabDescriptor.getTabLayoutResourceId();
        }

        public int getViewPagerResourceId() {
            return mTabDescriptor.getViewPagerResourceId();
        }

        public int getStartTab() {
            return mTabDescriptor.getStartTab();
        }

        public int getOffscreenPageLimit() {
            return mTabDescriptor.getOffscreenPageLimit();
        }

        public boolean isSwipeDisabled() {
            return mTabDescriptor.isSwipeDisabled();
        }

        public boolean showTabIndicatorLine() {
            return mTabDescriptor.showTabIndicatorLine();
        }

        public boolean showTabIcon() {
            return mTabDescriptor.showTabIcon();
        }

        public boolean shouldHintTabIcon() {
            return true;
        }
    }

    /**
     * Never a plain TabDescriptor: the constructor wraps any descriptor that lacks styling.
     */
    public StyleableTabDescriptor mTabDescriptor;
    public List<TabContentResourceHandler> mTabResourceHandlers;

    public TabsAdapter mTabsAdapter;
    public FragmentActivity mActivity;
    public String mCurrentTabTag = null;
    public TabLayout mTabLayout;
    /**
     * -1 means no tab chosen yet.
     */
    public int mCurrentTabPosition = -1;

    public TabActivityDelegate(FragmentActivity fragmentActivity, TabDescriptor tabDescriptor) {
        this.mActivity = fragmentActivity;

        if (tabDescriptor instanceof StyleableTabDescriptor) {
            this.mTabDescriptor = (StyleableTabDescriptor) tabDescriptor;
        } else {
            this.mTabDescriptor = new DefaultStyleableTabDescriptor(tabDescriptor);
        }
    }

    /**
     * Returns null for a position whose fragment is not live, since the map holds fragments only
     * between instantiateItem and destroyItem.
     */
    public final TabFragment getFragmentByPosition(int position) {
        return mTabsAdapter.mThinkTabFragments.get(position);
    }

    /**
     * Sets the activity's content view itself; the tab listener and refreshRedDot depend on
     * mTabLayout and mTabResourceHandlers, which are assigned here.
     */
    public void onCreate(Bundle savedInstanceState) {
        mTabResourceHandlers = new ArrayList<>();

        mActivity.setContentView(mTabDescriptor.getMainContentViewResourceId());
        // The view with this id must be a CustomViewPager, or the assignment throws
        // ClassCastException.
        final CustomViewPager pager = mActivity.findViewById(
                mTabDescriptor.getViewPagerResourceId());
        pager.setPageMarginDrawable(R.drawable.page_gap);
        pager.setEnableSwipe(!mTabDescriptor.isSwipeDisabled());
        pager.setOffscreenPageLimit(mTabDescriptor.getOffscreenPageLimit());

        mTabsAdapter = new TabsAdapter(mActivity);
        // Each time the pager instantiates a TabFragment, the red dot on that tab is hidden
        // through refreshRedDot.
        mTabsAdapter.mTabsAdapterListener = new TabsAdapter.TabsAdapterListener() {
            @Override
            public void onFragmentInstantiated(TabFragment newlyCreatedFragment, int position) {
                refreshRedDot(newlyCreatedFragment, position);
            }
        };

        pager.setAdapter(mTabsAdapter);

        mTabLayout = mActivity.findViewById(
                mTabDescriptor.getTabLayoutResourceId());
        boolean shouldShowTabIndicatorLine = mTabDescriptor.showTabIndicatorLine();
        if (!shouldShowTabIndicatorLine) {
            // Zero height hides the selection underline.
            mTabLayout.setSelectedTabIndicatorHeight(0);
        }
        // The adapter has no tabs yet; the tab strip gains its tabs from the adapter only after
        // addTab and the notifyDataSetChanged call below.
        mTabLayout.setupWithViewPager(pager);
        mTabLayout.addOnTabSelectedListener(mOnTabSelectedListener);

        mTabLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.th_content_bg));

        int tabIndicatorColor = CommonUtils.getColorResIdOfAttr(mActivity, R.attr.colorThTabIconHighlight,
                R.color.th_tab_highlight);
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(mActivity, tabIndicatorColor));

        if (savedInstanceState != null) {
            mCurrentTabTag = savedInstanceState.getString("current_tab_tag");
            // A restored Bundle without this key gives 0 from getInt, so the first tab is
            // highlighted rather than -1 being kept.
            mCurrentTabPosition = savedInstanceState.getInt("current_tab_position");
        }

        // Kept apart from mCurrentTabPosition, which the selection listener rewrites whenever a
        // tab is selected, so the position chosen here survives until the final select.
        int currPosition = mCurrentTabPosition;

        List<SingleTab> defaultTabs = mTabDescriptor.buildTabs();
        for (SingleTab tab : defaultTabs) {
            String tag = tab.tag;
            TabContentResourceHandler tabContentResourceHandler = tab.tabContentResourceHandler;
            Class<?> reflectClass = tab.reflectClass;

            // The handler and the adapter entry are added at the same index, keeping the two lists
            // aligned by position.
            mTabResourceHandlers.add(tabContentResourceHandler);
            mTabsAdapter.addTab(tag, reflectClass);
        }

        // Rebuilds the TabLayout's tabs from the adapter, so tabCount below matches the number of
        // tabs added.
        mTabsAdapter.notifyDataSetChanged();

        int tabCount = mTabLayout.getTabCount();
        for (int index = 0; index < tabCount; index++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(index);
            if (tab != null) {
                ThTabView tabView = new ThTabView(mActivity);

                if (!mTabDescriptor.showTabIcon()) {
                    tabView.hideIcon();
                }

                // The indicator-line flag also controls titles: when it is off, the title is
                // hidden instead of set.
                if (!mTabDescriptor.showTabIndicatorLine()) {
                    tabView.hideTitle();
                } else {
                    tabView.setTitleText(mTabResourceHandlers.get(index).indicatorTitle());
                }

                // The tab at mCurrentTabPosition starts with its highlight icon and color and the
                // rest start normal; later selection changes are styled by the listener.
                if (mCurrentTabPosition == index) {
                    tabView.setIcon(mTabResourceHandlers.get(index).indicatorHighlightIcon());

                    int highLightColor = mTabDescriptor.getHighlightColor();

                    if (mTabDescriptor.shouldHintTabIcon()) {
                        tabView.setIconColorFilter(highLightColor);
                    }

                    tabView.setTitleTextColor(highLightColor);
                } else {
                    tabView.setIcon(mTabResourceHandlers.get(index).indicatorNormalIcon());

                    int normalColor = mTabDescriptor.getNormalColor();

                    if (mTabDescriptor.shouldHintTabIcon()) {
                        tabView.setIconColorFilter(normalColor);
                    }

                    tabView.setTitleTextColor(normalColor);
                }

                tab.setCustomView(tabView);
            }
        }

        // Use the default tab setting if not specified
        if (currPosition < 0) {
            currPosition = mTabDescriptor.getStartTab();
        }

        // Set tab after initialization of all tags.
        TabLayout.Tab tab = mTabLayout.getTabAt(currPosition);
        // getTabAt returns null for an out-of-range position, in which case nothing is selected.
        if (tab != null) {
            // Runs onTabSelected, which highlights this tab and records its position and tag; if
            // the tab is already selected, onTabReselected runs instead, and it does nothing.
            tab.select();
        }
    }

    /**
     * TabFragment calls this from onActivityCreated, passing itself so its tag can be compared
     * with mCurrentTabTag.
     */
    public void onTabFragmentReady(TabFragment tabFragment) {
        String fragmentTag = tabFragment.mFragmentTag;

        if (fragmentTag != null) {
            if (fragmentTag.equals(mCurrentTabTag)) {
            }
        }
    }

    /**
     * Hides the red dot only when a fragment is given; a position with no tab, or a tab with no
     * custom view, is ignored. The cast expects the ThTabView set in onCreate.
     */
    public final void refreshRedDot(TabFragment fragmentNewlyShow, int position) {
        TabLayout.Tab tab = mTabLayout.getTabAt(position);
        if (tab == null) {
            return;
        }
        ThTabView thTabView = (ThTabView) tab.getCustomView();
        if (fragmentNewlyShow != null && thTabView != null) {
            thTabView.hideRedDot();
        }
    }

    /**
     * The tab's position indexes both mTabResourceHandlers and the adapter's mTabInfoList.
     */
    public TabLayout.OnTabSelectedListener mOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            gDebug.d("==> onTabSelected, position: " + position);

            // Null before onCreate sets the custom views; a selection at that point only updates
            // the position and tag.
            ThTabView thTabView = (ThTabView) tab.getCustomView();
            if (thTabView != null) {
                thTabView.setIcon(mTabResourceHandlers.get(position).indicatorHighlightIcon());

                int highLightColor = mTabDescriptor.getHighlightColor();

                if (mTabDescriptor.shouldHintTabIcon()) {
                    thTabView.setIconColorFilter(highLightColor);
                }

                thTabView.setTitleTextColor(highLightColor);
            }

            getFragmentByPosition(position);

            mCurrentTabPosition = position;
            // Example: selecting position 1 of tabs tagged a and b sets mCurrentTabPosition to 1
            // and mCurrentTabTag to b.
            mCurrentTabTag = mTabsAdapter.mTabInfoList.get(position).tag;
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            gDebug.d("==> onTabUnselected, position: " + position);

            ThTabView thTabView = (ThTabView) tab.getCustomView();
            if (thTabView != null) {
                thTabView.setIcon(mTabResourceHandlers.get(position).indicatorNormalIcon());

                int normalColor = mTabDescriptor.getNormalColor();

                if (mTabDescriptor.shouldHintTabIcon()) {
                    thTabView.setIconColorFilter(normalColor);
                }

                thTabView.setTitleTextColor(normalColor);
            }

            getFragmentByPosition(position);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * mTabInfoList defines the pages, and mThinkTabFragments maps positions to the live
     * TabFragments; FragmentPagerAdapter reuses a fragment already held by the FragmentManager
     * instead of calling getItem again.
     */
    public static class TabsAdapter extends FragmentPagerAdapter {
        public SparseArray<TabFragment> mThinkTabFragments;

        public final Context mAppContext;

        public final List<TabInfo> mTabInfoList = new ArrayList<>();

        public TabsAdapterListener mTabsAdapterListener;

        public interface TabsAdapterListener {
            void onFragmentInstantiated(TabFragment newlyIntantiatedFragment, int position);
        }

        public final class TabInfo {
            public final String tag;
            public final Class<?> clazz;

            public TabInfo(String _tag, Class<?> _class) {
                tag = _tag;
                clazz = _class;
            }
        }

        public TabsAdapter(FragmentActivity activity) {
            super(activity.getSupportFragmentManager());
            // Fragment.instantiate is given the application context rather than the activity.
            mAppContext = activity.getApplicationContext();
            mThinkTabFragments = new SparseArray<>();
        }

        public void addTab(String tag, Class<?> _class) {
            TabInfo info = new TabInfo(tag, _class);
            mTabInfoList.add(info);
        }

        @Override
        public int getCount() {
            return mTabInfoList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the base class detaches the page, so the map holds only fragments
            // currently attached.
            mThinkTabFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns an existing fragment when the FragmentManager already holds one, so
            // the listener fires on reuse as well as on first creation.
            Object ret = super.instantiateItem(container, position);
            if (ret instanceof TabFragment) {
                TabFragment castFragment = (TabFragment) ret;
                mThinkTabFragments.put(position, castFragment);
                if (mTabsAdapterListener != null) {
                    mTabsAdapterListener.onFragmentInstantiated(castFragment, position);
                }
            }

            return ret;
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabInfoList.get(position);
            // Creates the fragment from its class name; each call returns a new instance.
            return Fragment.instantiate(mAppContext, info.clazz.getName(), null);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab text comes from the custom ThTabView set in onCreate, not from a page title.
            return null;
        }

        /**
         * Scans the live fragments in key order and returns the first with a matching tag; gives
         * null for a null tag or no match.
         */
        public TabFragment getThinkTabFragment(String fragmentTag) {
            if (fragmentTag != null && mThinkTabFragments != null) {
                int size = mThinkTabFragments.size();

                for (int i = 0; i < size; i++) {
                    TabFragment candidate = mThinkTabFragments.get(mThinkTabFragments.keyAt(i));

                    if (fragmentTag.equals(candidate.mFragmentTag)) {
                        return candidate;
                    }
                }
            }
            return null;

        }
    }
}
