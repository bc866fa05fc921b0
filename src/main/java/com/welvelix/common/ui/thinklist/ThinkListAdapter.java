/*
 * Holds the rows a ThinkList shows and whether dividers are drawn between them.
 */
package com.welvelix.common.ui.thinklist;

import java.util.List;

public class ThinkListAdapter {
    public List<ThinkListItem> m_lItems; // list items
    public boolean m_bShowDivider = true;

    public ThinkListAdapter(List<ThinkListItem> lItems) {
        m_lItems = lItems;
    }

    /**
     * A linear scan that matches the view id each row was given; the first match wins, and a null
     * list gives null.
     */
    public ThinkListItem getItemByItemId(final int itemId) {
        if (m_lItems == null) {
            return null;
        }

       for (ThinkListItem item : m_lItems) {
            if (item.getId() == itemId) {
                return item;
            }
        }

        return null;
    }

    public void setHostListView(ThinkList hostListView) {
    }
}
