/*
 * Base row for a ThinkList: a vertical layout that inflates its subclass's layout when constructed
 * and can append a divider below that content. When the adapter is set, the list calls initData,
 * setDividerVisible and setPosition on each row.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

public abstract class ThinkListItem extends LinearLayout {
    public View m_vDivider; // divider
    public int m_iPosition; // item position at list

    public ThinkListItem(Context context) {
        super(context);

        setOrientation(VERTICAL);
        // getLayout runs here before any subclass field is assigned, so it must return a constant
        // resource id.
        LayoutInflater.from(context).inflate(getLayout(), this);
    }

    public abstract void initData();

    public abstract int getLayout();

    public int getPosition() {
        return m_iPosition;
    }

    public void setPosition(int iPosition) {
        m_iPosition = iPosition;
    }

    public void setDividerVisible(boolean bVisible) {
        if (bVisible) {
            // The divider is created once, on the first request to show it, and added as the last
            // child so it sits below the inflated content.
            if (m_vDivider == null) {
                m_vDivider = new View(getContext());
                Resources res = getResources();
                m_vDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.th_list_divider));

                LayoutParams lpDivider = new LayoutParams(LayoutParams.MATCH_PARENT,
                        res.getDimensionPixelSize(R.dimen.th_list_item_divider_height));
                lpDivider.setMargins(res.getDimensionPixelSize(R.dimen.th_list_item_margin_horizontal),
                        0,
                        res.getDimensionPixelSize(R.dimen.th_list_item_margin_horizontal),
                        0);
                m_vDivider.setLayoutParams(lpDivider);

                addView(m_vDivider);
            }

            m_vDivider.setVisibility(VISIBLE);
        } else {
            // Hiding the divider before it exists creates nothing.
            if (m_vDivider != null) {
                m_vDivider.setVisibility(GONE);
            }
        }

        requestLayout();
        invalidate();
    }
}
