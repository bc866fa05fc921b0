/*
 * Vertical container that shows a fixed set of rows built once from an adapter, with no view
 * recycling. setAdapter replaces all children with the adapter's items in order, numbers their
 * positions and hides the divider on the last row.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ThinkList extends LinearLayout {
    public ThinkListAdapter mAdapter; // adapter

    public ThinkList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public ThinkList(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure with an unspecified height so that every item gets its full height
        int heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    public ThinkListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ThinkListAdapter adapter) {
        mAdapter = adapter;
        // Both the adapter and its item list must be non-null, since size() is read without a
        // check.
        mAdapter.setHostListView(this);

        removeAllViewsInLayout();

        int nCount = mAdapter.m_lItems.size();
        // removeAllViewsInLayout does not request a layout itself, so the empty case asks for one
        // before returning; in the other case addView does.
        if (nCount <= 0) {
            requestLayout();
            return;
        }

        for (int nIndex = 0; nIndex < nCount; ++nIndex) {
            ThinkListItem item = mAdapter.m_lItems.get(nIndex);
            item.initData();

            // With three items and dividers enabled, items 0 and 1 get a divider and item 2 does
            // not.
            if (nIndex < mAdapter.m_lItems.size() - 1 && mAdapter.m_bShowDivider) {
                item.setDividerVisible(true);
            } else {
                item.setDividerVisible(false);
            }

            item.setPosition(nIndex);

            addView(item, nIndex);
        }
    }
}
