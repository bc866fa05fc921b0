package dev.seltadex.apps.anexplorer.model;

import java.util.List;

import dev.seltadex.apps.anexplorer.fragment.RootsFragment;

/**
 * A group of the roots drawer: its label, its icon and its rows.
 */
public class GroupInfo {
    public final String label;
    public final int drawableId;
    public final List<RootsFragment.Item> itemList;

    public GroupInfo(String label, int drawableId, List<RootsFragment.Item> itemList) {
        this.label = label;
        this.drawableId = drawableId;
        this.itemList = itemList;
    }
}
