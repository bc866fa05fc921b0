package dev.seltadex.apps.anexplorer.fragment;

import com.welvelix.common.ui.ThinkPopupMenu;

import dev.seltadex.apps.anexplorer.misc.RootsCache;
import dev.seltadex.apps.anexplorer.model.RootInfo;
import dev.seltadex.apps.anexplorer.provider.ExplorerProvider;

/**
 * The menu of a bookmark in the roots drawer: removing it drops it from the bookmarks and lists
 * the roots again.
 */
public class RootsFragment$11 implements ThinkPopupMenu.OnThinkMenuItemClickListener {
    public static final int MENU_REMOVE_BOOKMARK = 1;

    public final RootsFragment this$0;
    public final RootInfo mRoot;

    public RootsFragment$11(RootsFragment fragment, RootInfo root) {
        this$0 = fragment;
        mRoot = root;
    }

    @Override
    public void onMenuItemClick(ThinkPopupMenu.ThinkMenuItem item) {
        if (item.itemId != MENU_REMOVE_BOOKMARK || this$0.getActivity() == null) {
            return;
        }
        this$0.getActivity().getContentResolver().delete(ExplorerProvider.buildBookmark(),
                ExplorerProvider.COLUMN_ID + "=?", new String[]{mRoot.rootId.substring(RootInfo.ROOT_ID_BOOKMARK.length())});
        RootsCache.updateRoots(this$0.getActivity(), RootInfo.EXTERNAL_STORAGE_AUTHORITY);
        this$0.onRootsChanged();
    }
}
