/*
 * Builds and shows the grouped root list of an expandable list view. The constructor, and any
 * later call to processRoots, sorts each RootInfo into category lists, merges those lists into at
 * most five GroupInfo sections and replaces mGroup with the result. The adapter's getters then
 * read mGroup by position: group headers are inflated here with the group's label and icon, while
 * each child row is drawn by the RootsFragment.Item that child holds. processRoots does not call
 * notifyDataSetChanged itself, so a caller that rebuilds the groups has to notify the list for it
 * to redraw.
 */
package dev.seltadex.apps.anexplorer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dev.seltadex.apps.anexplorer.fragment.RootsFragment;
import dev.seltadex.apps.anexplorer.model.GroupInfo;
import dev.seltadex.apps.anexplorer.model.RootInfo;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RootsExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Sections in display order; an index into this list is both the group position and the group
     * id, and processRoots replaces its contents wholesale.
     */
    public final List<GroupInfo> mGroup = new ArrayList<>();
    public Context mContext;

    /**
     * mContext is assigned before processRoots runs because building the groups reads every label
     * through mContext.getString.
     */
    public RootsExpandableAdapter(Context context, Collection<RootInfo> roots) {
        mContext = context;
        processRoots(roots);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // There is no bounds check, so an out-of-range group or child position throws
        // IndexOutOfBoundsException.
        return mGroup.get(groupPosition).itemList.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which fits hasStableIds returning false; they shift whenever
        // processRoots rebuilds or reorders the groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // processRoots stores only RootsFragment.Item subclasses (RootItem, BookmarkItem or
        // NetworkItem), so the cast holds for every list built here.
        RootsFragment.Item item = (RootsFragment.Item) getChild(groupPosition, childPosition);
        return item.getView(convertView, parent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroup.get(groupPosition).itemList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String text = mGroup.get(groupPosition).label;
        int groupIcon = mGroup.get(groupPosition).drawableId;
        // A recycled header view is reused as is; inflation happens only when the list passes
        // none.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cy, parent, false);
        }

        ImageView imageView = convertView.findViewById(R.id.hv);
        TextView title = convertView.findViewById(android.R.id.title);
        // drawableId is a drawable resource id chosen in processRoots, resolved against the view's
        // context on every bind.
        imageView.setImageDrawable(ContextCompat.getDrawable(convertView.getContext(), groupIcon));
        title.setText(text);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Sorts the roots in a single pass, then assembles the groups in a fixed order: storage,
     * downloads, connections, apps, recents and library. A group with no entries is left out.
     * mGroup is swapped only at the very end, so an exception thrown while building leaves the
     * previous groups in place.
     */
    public final void processRoots(Collection<RootInfo> roots) {
        List<GroupInfo> groups = new ArrayList<>();

        final List<RootsFragment.Item> homeItems = new ArrayList<>();
        final List<RootsFragment.Item> extraStorageItems = new ArrayList<>();
        final List<RootsFragment.Item> phoneStorageItems = new ArrayList<>();
        final List<RootsFragment.Item> recentsItems = new ArrayList<>();
        final List<RootsFragment.Item> connectionItems = new ArrayList<>();
        final List<RootsFragment.Item> rootedStorageItems = new ArrayList<>();
        final List<RootsFragment.Item> backupItems = new ArrayList<>();
        final List<RootsFragment.Item> usbStorageItems = new ArrayList<>();
        final List<RootsFragment.Item> storageItems = new ArrayList<>();
        final List<RootsFragment.Item> secondaryStorageItems = new ArrayList<>();
        final List<RootsFragment.Item> networkItems = new ArrayList<>();
        final List<RootsFragment.Item> appItems = new ArrayList<>();
        final List<RootsFragment.Item> libraryMediaItems = new ArrayList<>();
        final List<RootsFragment.Item> libraryFileItems = new ArrayList<>();
        final List<RootsFragment.Item> downloadItems = new ArrayList<>();
        final List<RootsFragment.Item> bookmarkItems = new ArrayList<>();

        // Each root lands in at most one list: the first test in the else-if chain that matches
        // wins, and a root that matches none is dropped. A root that is both USB and secondary
        // storage, for example, ends up in usbStorageItems, because the USB test comes before the
        // storage branch.
        for (RootInfo root : roots) {
            if (root.isHome()) {
                homeItems.add(new RootsFragment.RootItem(root));
            } else if(root.isRecents()) {
                // only the first recents root is shown
                if (recentsItems.isEmpty()) {
                    recentsItems.add(new RootsFragment.RootItem(root));
                }
            } else if(root.isConnections()) {
                connectionItems.add(new RootsFragment.RootItem(root));
            } else if (root.isRootedStorage()) {
                rootedStorageItems.add(new RootsFragment.RootItem(root));
            } else if(root.isPhoneStorage()){
                phoneStorageItems.add(new RootsFragment.RootItem(root));
            } else if (root.isAppBackupFolder()) {
                backupItems.add(new RootsFragment.RootItem(root));
            } else if(root.isUsbStorage()){
                usbStorageItems.add(new RootsFragment.RootItem(root));
            } else if(RootInfo.isLibraryMedia(root)) {
                libraryMediaItems.add(new RootsFragment.RootItem(root));
            } else if (root.isDocument() || root.isArchive() || root.isApk()) {
                libraryFileItems.add(new RootsFragment.RootItem(root));
            } else if (root.isBluetoothFolder() || root.isDownloadsFolder() || root.isDownloads()) {
                downloadItems.add(new RootsFragment.RootItem(root));
            } else if (root.isBookmarkFolder()) {
                bookmarkItems.add(new RootsFragment.BookmarkItem(root));
            } else if (root.isHome() || root.isPhoneStorage() || root.isStorage() || root.isUsbStorage()) {
                if (root.isSecondaryStorage()) {
                    secondaryStorageItems.add(new RootsFragment.RootItem(root));
                } else {
                    storageItems.add(new RootsFragment.RootItem(root));
                }
            } else if (root.isAppPackage() || root.isAppProcess()) {
                appItems.add(new RootsFragment.RootItem(root));
            } else if (RootInfo.isNetwork(root)) {
                // Network roots get a NetworkItem and cloud roots a plain RootItem, but both go
                // into networkItems and so into the same group.
                networkItems.add(new RootsFragment.NetworkItem(root));
            } else if(root.isCloudStorage()){
                networkItems.add(new RootsFragment.RootItem(root));
            }
        }

        // The storage group appears if any of these four lists has entries. Its order is home,
        // primary storage, secondary storage, USB, phone, then rooted storage. usbStorageItems is
        // not part of the test, so a device whose only storage roots are USB gets no storage
        // group.
        if(!homeItems.isEmpty() ||
                !storageItems.isEmpty() ||
                !phoneStorageItems.isEmpty() ||
                !rootedStorageItems.isEmpty()){
            homeItems.addAll(extraStorageItems);
            homeItems.addAll(storageItems);
            homeItems.addAll(secondaryStorageItems);
            homeItems.addAll(usbStorageItems);
            homeItems.addAll(phoneStorageItems);
            homeItems.addAll(rootedStorageItems);
            GroupInfo groupInfo = new GroupInfo(
                    mContext.getString(R.string.js),
                    R.drawable.fu,
                    homeItems);
            groups.add(groupInfo);
        }
        // Bookmarks are shown only when at least one download-type root exists; otherwise they are
        // dropped.
        if(!downloadItems.isEmpty()){
            downloadItems.addAll(bookmarkItems);
            GroupInfo groupInfo = new GroupInfo(
                    mContext.getString(R.string.jp),
                    R.drawable.du,
                    downloadItems);
            groups.add(groupInfo);
        }
        // Connection roots come first and network and cloud roots follow them. The group's icon
        // depends on whether any network or cloud roots exist.
        if(!networkItems.isEmpty()){
            connectionItems.addAll(networkItems);
            GroupInfo groupInfo = new GroupInfo(
                    mContext.getString(R.string.jq),
                    R.drawable.de,
                    connectionItems);
            groups.add(groupInfo);
        } else if(!connectionItems.isEmpty()){
            GroupInfo groupInfo = new GroupInfo(
                    mContext.getString(R.string.jq),
                    R.drawable.fh,
                    connectionItems);
            groups.add(groupInfo);
        }
        // Backup roots join the apps group and are dropped when there are no app roots.
        if(!appItems.isEmpty()){
            if(!backupItems.isEmpty()){
                appItems.addAll(backupItems);
            }
            GroupInfo groupInfo = new GroupInfo(
                    mContext.getString(R.string.jo),
                    R.drawable.fa,
                    appItems);
            groups.add(groupInfo);
        }
        // With no library roots, this section holds at most the single recents root and uses one
        // icon. Otherwise the recents root, then media libraries, then file libraries share the
        // section under a different icon, and the section appears even when there is no recents
        // root.
        if(libraryMediaItems.isEmpty() && libraryFileItems.isEmpty()){
            if(!recentsItems.isEmpty()){
                GroupInfo groupInfo = new GroupInfo(
                        mContext.getString(R.string.jt),
                        R.drawable.fw,
                        recentsItems);
                groups.add(groupInfo);
            }
        } else {
            recentsItems.addAll(libraryMediaItems);
            recentsItems.addAll(libraryFileItems);
            GroupInfo groupInfo = new GroupInfo(
                    mContext.getString(R.string.jt),
                    R.drawable.h9,
                    recentsItems);
            groups.add(groupInfo);
        }
        // Clearing and refilling keeps the same list instance, so the getters and any outside
        // reader of the public mGroup keep working on it.
        mGroup.clear();
        mGroup.addAll(groups);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Tells the list that some items may be disabled, although isChildSelectable returns true
        // for every child.
        return false;
    }
}
