/*
 * Lists the roots of the app's providers as an expandable list in the drawer. onActivityCreated
 * calls onRootsChanged, which builds a new RootsExpandableAdapter from the roots cache and opens
 * each group. A child click on any RootItem (bookmark and network rows included) goes to
 * DocumentsActivity.onRootPicked. A long click on a bookmark opens a one-entry popup, and its
 * BookmarkMenuListener deletes the bookmark row, updates the cache and calls onRootsChanged again.
 * The Item classes inflate and bind each row themselves, reusing views tagged with their layout
 * id.
 */
package dev.seltadex.apps.anexplorer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welvelix.common.ui.ThinkPopupMenu;

import dev.seltadex.apps.anexplorer.DocumentsActivity;
import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.adapter.RootsExpandableAdapter;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.misc.RootsCache;
import dev.seltadex.apps.anexplorer.model.RootInfo;
import dev.seltadex.apps.anexplorer.provider.ExplorerProvider;

import java.util.Collections;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * The roots drawer: the roots of the app's providers in groups (storage, downloads, connections,
 * apps, library), every group open. Choosing a root shows it in the activity; a long click on a
 * bookmark offers to remove it.
 */
public class RootsFragment extends Fragment {
    /**
     * Null until onCreateView has run; onRootsChanged checks for this and does nothing in that
     * case.
     */
    public ExpandableListView mList;
    /**
     * Replaced by a new adapter on each onRootsChanged. The click listeners read this field when a
     * click happens, so they always use the current adapter.
     */
    public RootsExpandableAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.launch_roots, container, false);
        mList = view.findViewById(android.R.id.list);
        mList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                final Item item = (Item) mAdapter.getChild(groupPosition, childPosition);
                // BookmarkItem and NetworkItem extend RootItem, so their rows also pick a root.
                // Returning false leaves the click to the list's default handling.
                if (item instanceof RootItem && getActivity() instanceof DocumentsActivity) {
                    ((DocumentsActivity) getActivity()).onRootPicked(((RootItem) item).root, true);
                    return true;
                }
                return false;
            }
        });
        mList.setOnItemLongClickListener((parent, v, position, id) -> {
            // The long-click position counts group headers as rows. It is turned into a packed
            // group and child position, so header rows can be skipped before a child is looked up.
            final long packed = mList.getExpandableListPosition(position);
            if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                return false;
            }
            final Item item = (Item) mAdapter.getChild(ExpandableListView.getPackedPositionGroup(packed),
                    ExpandableListView.getPackedPositionChild(packed));
            if (!(item instanceof BookmarkItem)) {
                return false;
            }
            // Returning true consumes the long click.
            showBookmarkMenu(v, ((BookmarkItem) item).root);
            return true;
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run at this point, so mList exists and the first fill is not
        // skipped.
        onRootsChanged();
    }

    /**
     * Reads the roots again and lists them.
     */
    public void onRootsChanged() {
        final Context context = getActivity();
        // Called both from the lifecycle and from the bookmark menu. It does nothing once the
        // fragment is detached or before its view exists.
        if (context == null || mList == null) {
            return;
        }
        mAdapter = new RootsExpandableAdapter(context, DocumentsApplication.getRootsCache().getRoots());
        mList.setAdapter(mAdapter);
        // Opens every group, from 0 to getGroupCount() - 1. A new adapter starts with its groups
        // collapsed, so this repeats on each rebuild.
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mList.expandGroup(i);
        }
    }

    public final void showBookmarkMenu(View anchor, RootInfo root) {
        final ThinkPopupMenu menu = new ThinkPopupMenu(getActivity(), anchor);
        // The menu holds a single entry whose id must match MENU_REMOVE_BOOKMARK, the only id the
        // listener acts on.
        menu.mData = Collections.singletonList(new ThinkPopupMenu.ThinkMenuItem(BookmarkMenuListener.MENU_REMOVE_BOOKMARK,
                getString(R.string.launch_remove_bookmark)));
        menu.mItemClickListener = new BookmarkMenuListener(this, root);
        menu.show();
    }

    /**
     * A row of the drawer.
     */
    public abstract static class Item {
        public final int mLayoutId;

        public Item(int layoutId) {
            mLayoutId = layoutId;
        }

        public View getView(View convertView, ViewGroup parent) {
            // A recycled view is reused only if its tag equals this row's layout id; otherwise a
            // new view is inflated. The int is boxed because the tag is an Object. RootItem,
            // BookmarkItem and NetworkItem all use launch_item_root, so their views are shared.
            if (convertView == null || !Integer.valueOf(mLayoutId).equals(convertView.getTag())) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
                convertView.setTag(mLayoutId);
            }
            bindView(convertView);
            return convertView;
        }

        public abstract void bindView(View convertView);
    }

    /**
     * A root: its icon, its title and what it holds (the free space of a storage volume, or its
     * summary).
     */
    public static class RootItem extends Item {
        public final RootInfo root;

        public RootItem(RootInfo root) {
            super(R.layout.launch_item_root);
            this.root = root;
        }

        @Override
        public void bindView(View convertView) {
            final ImageView icon = convertView.findViewById(android.R.id.icon);
            final TextView title = convertView.findViewById(android.R.id.title);
            final TextView summary = convertView.findViewById(android.R.id.summary);
            icon.setImageResource(getIcon());
            title.setText(root.title);
            String summaryText = root.summary;
            // A negative availableBytes keeps the root's own summary. Zero or more is replaced by
            // the free-space text, so 0 still shows a free-space line. If the result is null, the
            // summary view is hidden.
            if (root.availableBytes >= 0) {
                summaryText = convertView.getContext().getString(R.string.launch_root_free,
                        FEUtil.getHumanFriendlyByteCount(root.availableBytes));
            }
            summary.setText(summaryText);
            summary.setVisibility(summaryText != null ? View.VISIBLE : View.GONE);
        }

        public int getIcon() {
            // The first check that matches wins. A root that is both a downloads root and a media
            // root gets the downloads icon; a root matching none gets the default icon.
            if (root.isDownloadsFolder() || root.isDownloads()) {
                return R.drawable.du;
            } else if (root.isAppBackupFolder() || root.isAppPackage() || root.isAppProcess()) {
                return R.drawable.fa;
            } else if (root.isRecycleBin()) {
                return R.drawable.ef;
            } else if (RootInfo.isMedia(root)) {
                return R.drawable.h9;
            }
            return R.drawable.gn;
        }
    }

    /**
     * A folder the user bookmarked.
     */
    public static class BookmarkItem extends RootItem {
        public BookmarkItem(RootInfo root) {
            super(root);
        }

        @Override
        public int getIcon() {
            // Every bookmark gets this icon, whatever kind of root it points to.
            return R.drawable.fw;
        }
    }

    /**
     * A server of a network connection.
     */
    public static class NetworkItem extends RootItem {
        public NetworkItem(RootInfo root) {
            super(root);
        }

        @Override
        public int getIcon() {
            // Every network root gets this icon, regardless of the checks in RootItem.getIcon.
            return R.drawable.de;
        }
    }

    /**
     * The menu of a bookmark in the roots drawer: removing it drops it from the bookmarks and lists
     * the roots again.
     */
    public static class BookmarkMenuListener implements ThinkPopupMenu.OnThinkMenuItemClickListener {
        public static final int MENU_REMOVE_BOOKMARK = 1;

        public final RootsFragment mFragment;
        public final RootInfo mRoot;

        public BookmarkMenuListener(RootsFragment fragment, RootInfo root) {
            mFragment = fragment;
            mRoot = root;
        }

        @Override
        public void onMenuItemClick(ThinkPopupMenu.ThinkMenuItem item) {
            // Other item ids, and clicks that arrive after the fragment has detached, are ignored.
            if (item.itemId != MENU_REMOVE_BOOKMARK || mFragment.getActivity() == null) {
                return;
            }
            // The bookmark's row id is the rootId with the ROOT_ID_BOOKMARK prefix removed, so
            // this expects rootId to start with that prefix. For example, the prefix followed by
            // "7" deletes the row whose id is "7".
            mFragment.getActivity().getContentResolver().delete(ExplorerProvider.buildBookmark(),
                    ExplorerProvider.COLUMN_ID + "=?", new String[]{mRoot.rootId.substring(RootInfo.ROOT_ID_BOOKMARK.length())});
            // Asks the roots cache to update the external storage authority's roots, then rebuilds
            // the drawer from the cache.
            RootsCache.updateRoots(mFragment.getActivity(), RootInfo.EXTERNAL_STORAGE_AUTHORITY);
            mFragment.onRootsChanged();
        }
    }
}
