/*
 * Shows the children of one folder in a RecyclerView, loading them through a LoaderManager loader
 * into a DocumentsAdapter and applying the activity's display state: thumbnails, list or grid,
 * hidden files and sort order. Setup runs in a fixed order. onViewCreated wires the fast scroller;
 * onActivityCreated reads the root and folder from the arguments, builds the adapter and the icon
 * and choice helpers, and then starts the loader, whose callbacks swap results in and restore the
 * folder's saved scroll state. A click on an enabled row hands the document to the activity. A
 * click on a row's icon starts or toggles the multi-choice mode, and that mode's menu actions go
 * to onSelectionAction. Deleting, compressing and saving the sort order each run as a background
 * task.
 */
package dev.seltadex.apps.anexplorer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.RecyclerView;

import dev.seltadex.apps.anexplorer.BaseActivity;
import dev.seltadex.apps.anexplorer.common.DialogBuilder;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.RecyclerFragment;
import dev.seltadex.apps.anexplorer.directory.DividerItemDecoration;
import dev.seltadex.apps.anexplorer.directory.DocumentsAdapter;
import dev.seltadex.apps.anexplorer.directory.MarginDecoration;
import dev.seltadex.apps.anexplorer.directory.MultiChoiceHelper;
import dev.seltadex.apps.anexplorer.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import dev.seltadex.apps.anexplorer.loader.DirectoryLoader;
import dev.seltadex.apps.anexplorer.misc.AsyncTask;
import dev.seltadex.apps.anexplorer.misc.EZFileUtils;
import dev.seltadex.apps.anexplorer.misc.IconHelper;
import dev.seltadex.apps.anexplorer.misc.MimePredicate;
import dev.seltadex.apps.anexplorer.misc.ProviderExecutor;
import dev.seltadex.apps.anexplorer.misc.Utils;
import dev.seltadex.apps.anexplorer.model.DirectoryResult;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.RootInfo;
import dev.seltadex.apps.anexplorer.provider.RecentsProvider;
import dev.seltadex.apps.anexplorer.setting.SettingsActivity;
import dev.seltadex.apps.anexplorer.ui.CompatTextView;
import dev.seltadex.apps.anexplorer.ui.CompressDialogFragment;
import dev.seltadex.apps.anexplorer.ui.DeleteConfirmDialogBuilder;
import dev.seltadex.apps.anexplorer.ui.FileOperationDialogFragment;
import dev.seltadex.apps.anexplorer.ui.MaterialProgressBar;
import dev.seltadex.apps.anexplorer.ui.RecyclerViewPlus;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents of a folder of a storage root, as a list or a grid by the user's mode, in the sort
 * order in force. A click opens a document through the activity; a long click starts choosing.
 */
public class DirectoryFragment extends RecyclerFragment {
    /**
     * A single loader id for each fragment; reload and a change of sort order restart the loader
     * under it.
     */
    public static final int LOADER_ID = 42;

    public BaseActivity mActivity;
    public RootInfo mRoot;
    public DocumentInfo mDoc;
    /**
     * Passed to both the loader and the adapter; show always sets it to 1.
     */
    public int mType = 1;
    public String mStateKey;
    /**
     * The sort order of the last result shown. Each load compares against it to decide whether to
     * scroll back to the top.
     */
    public int mLastSortOrder;
    /**
     * Starts false, so when the first display state shows hidden files it counts as a change and
     * the folder is listed again.
     */
    public boolean mLastShowHiddenFiles;

    public DocumentsAdapter mAdapter;
    public IconHelper mIconHelper;
    public MultiChoiceHelper mMultiChoiceHelper;
    public CompatTextView mEmptyView;
    public MaterialProgressBar mProgressBar;
    public VerticalRecyclerViewFastScroller mFastScroller;

    /**
     * Each of these is a single instance, so the adapter, the loader and the choice mode call back
     * into this fragment's current fields.
     */
    public final DocumentsAdapter.Environment mAdapterEnv = new AdapterEnvironment();
    public final DirectoryCallbacks mCallbacks = new DirectoryCallbacks();
    public final ItemClickListener mItemListener = new ItemClickListener();
    public final CompressDialogFragment.CompressListener mCompressListener = new FolderCompressListener(this);

    /**
     * Shows the folder in the directory container, in place of whatever is there.
     */
    public static void show(FragmentManager fm, RootInfo root, DocumentInfo doc, int anim) {
        final Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putParcelable("root", root);
        args.putParcelable("doc", doc);
        final DirectoryFragment fragment = new DirectoryFragment();
        fragment.setArguments(args);
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state;
        // such a change can be lost if the activity is later restored.
        fm.beginTransaction().replace(R.id.dw, fragment).commitAllowingStateLoss();
    }

    public static Fragment get(FragmentManager fm) {
        // Returns whatever fragment is in the container, which need not be a DirectoryFragment.
        return fm.findFragmentById(R.id.dw);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.ops_directory, menu);
    }

    /**
     * A new folder in the folder shown.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.ops_menu_create_folder) {
            return super.onOptionsItemSelected(item);
        }
        final CommonCreateDirectoryFragment dialog = new CommonCreateDirectoryFragment();
        final Bundle args = new Bundle();
        // The dialog receives the folder shown as the place to create the new folder in.
        args.putParcelable("current_document", mDoc);
        dialog.setArguments(args);
        dialog.showSafely(getActivity(), "CommonCreateDirectoryFragment");
        return true;
    }

    /**
     * An action on the chosen documents; the choice ends with it.
     */
    public boolean onSelectionAction(int id, ArrayList<DocumentInfo> docs) {
        final FragmentActivity activity = getActivity();
        // An empty choice does nothing and returns false, leaving the choice as it is.
        if (activity == null || docs.isEmpty()) {
            return false;
        }
        if (id == R.id.ops_menu_delete) {
            // The root's flags go to the confirmation dialog. Its checkbox answer, read when the
            // user confirms, decides whether each document goes to the recycle bin first.
            final DeleteConfirmDialogBuilder builder = new DeleteConfirmDialogBuilder(activity, docs, mRoot.isNetworkStorage(),
                    mRoot.isRecycleBin(), mRoot.isSecondaryStorage());
            builder.setPositiveButton(R.string.nb, (dialog, which) -> new DeleteTask(activity, docs, builder.getCheckboxState())
                    .executeOnExecutor(ProviderExecutor.forAuthority(mDoc.authority)));
            builder.setNegativeButton(R.string.bs, null);
            builder.showDialog();
        } else if (id == R.id.ops_menu_copy || id == R.id.ops_menu_move) {
            // Copy or move within the app; the boolean is true for a move.
            MoveFragment.show(activity.getSupportFragmentManager(), docs, mDoc, id == R.id.ops_menu_move);
        } else if (id == R.id.ops_menu_copy_to || id == R.id.ops_menu_move_to) {
            FileOperationDialogFragment.newInstance(id == R.id.ops_menu_copy_to ? 1 : 2, docs)
                    .showSafely(activity, "FileOperationDialogFragment");
        } else if (id == R.id.ops_menu_rename) {
            // Rename and details act on the first chosen document; the menu shows them only when
            // exactly one document is chosen.
            RenameDialogFragment.show(activity.getSupportFragmentManager(), docs.get(0));
        } else if (id == R.id.ops_menu_details) {
            DetailFragment.show(activity.getSupportFragmentManager(), docs.get(0));
        } else if (id == R.id.ops_menu_compress) {
            final CompressDialogFragment dialog = CompressDialogFragment.newInstance(docs);
            dialog.mCompressListener = mCompressListener;
            dialog.showSafely(activity, "CompressDialogFragment");
        } else {
            // An unknown id leaves the choice in place.
            return false;
        }
        // Clearing the choice also finishes the action mode.
        mMultiChoiceHelper.clearChoices();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (BaseActivity) getActivity();
        return inflater.inflate(R.layout.c3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = view.findViewById(R.id.my);
        mEmptyView = view.findViewById(android.R.id.empty);
        mFastScroller = view.findViewById(R.id.g4);
        // The list is wired to the scroller here. Without the scroll listener, the handle would
        // never move or show.
        mFastScroller.setRecyclerView(mRecyclerView);
        mFastScroller.setTimeout(1000L);
        mRecyclerView.addOnScrollListener(mFastScroller.getOnScrollListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both root and doc must be in the arguments, as show puts them there; the key below reads
        // fields of each.
        mRoot = getArguments().getParcelable("root");
        mDoc = getArguments().getParcelable("doc");
        mType = getArguments().getInt("type");
        // The key has the form authority;rootId;docId, so each folder keeps its own scroll state.
        mStateKey = mRoot.authority + ';' + mRoot.rootId + ';' + mDoc.documentId;

        mIconHelper = new IconHelper(mActivity, 1);
        mAdapter = new DocumentsAdapter(mItemListener, mAdapterEnv);
        // The choice helper is built on the same adapter, so check changes refresh its rows.
        mMultiChoiceHelper = new MultiChoiceHelper(mActivity, mAdapter);
        mMultiChoiceHelper.setMultiChoiceModeListener(new ChoiceListener());
        setAdapter(mAdapter);
        // The list stays hidden until the first load finishes.
        setListShown(false);
        // Applied before the loader starts, so the layout and decoration are already set when the
        // first result arrives.
        updateDisplayState();
        LoaderManager.getInstance(this).initLoader(LOADER_ID, null, mCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so setting changes made elsewhere take effect here.
        updateDisplayState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on pause so that onLoadFinished can restore the scroll position when this folder
        // is shown again.
        saveDisplayState();
    }

    @Override
    public void onDestroyView() {
        if (mMultiChoiceHelper != null) {
            // Clearing here finishes any open action mode before the view goes away.
            mMultiChoiceHelper.clearChoices();
        }
        super.onDestroyView();
    }

    public BaseActivity.State getDisplayState() {
        final Activity activity = getActivity();
        // Returns null once the fragment is detached; callers treat null as nothing to do.
        return activity != null ? ((BaseActivity) activity).getDisplayState() : null;
    }

    public void saveDisplayState() {
        final BaseActivity.State state = getDisplayState();
        if (getView() == null || state == null) {
            return;
        }
        final SparseArray<Parcelable> container = new SparseArray<>();
        // The whole view hierarchy is saved into the activity's state under this folder's key.
        getView().saveHierarchyState(container);
        state.dirState.put(mStateKey, container);
    }

    /**
     * Applies the display state: progress colour, thumbnails, list or grid, and reloads when the
     * hidden-files setting changed.
     */
    public final void updateDisplayState() {
        final BaseActivity.State state = getDisplayState();
        // Does nothing until onActivityCreated has built the adapter, or after the fragment is
        // detached.
        if (state == null || mAdapter == null) {
            return;
        }
        // The change is measured against the previous call, so only an actual flip triggers a
        // relist.
        final boolean showHiddenFilesChanged = mLastShowHiddenFiles != state.showHiddenFiles;
        mLastShowHiddenFiles = state.showHiddenFiles;

        mProgressBar.setColor(SettingsActivity.getAccentColor());
        mIconHelper.mThumbnailsEnabled = state.showThumbnail;
        final int userMode = FEUtil.getUserMode(mActivity, mRoot);
        ensureList();
        ((RecyclerViewPlus) mRecyclerView).setType(userMode == 2 ? RecyclerViewPlus.TYPE_GRID : RecyclerViewPlus.TYPE_LIST);
        mIconHelper.setViewMode(userMode);

        // Only the first decoration is removed before one is added, so repeated calls swap the
        // decoration instead of stacking copies.
        if (mRecyclerView.getItemDecorationCount() != 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }
        final RecyclerView.ItemDecoration decoration;
        if (userMode == 2) {
            decoration = new MarginDecoration(mActivity);
        } else {
            final DividerItemDecoration divider = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL_LIST);
            final int inset = getResources().getDimensionPixelSize(R.dimen.ff);
            // The boolean resource decides which side of the divider gets the inset.
            if (getResources().getBoolean(R.bool.f)) {
                divider.mLeftInset = inset;
            } else {
                divider.mRightInset = inset;
            }
            decoration = divider;
        }
        mRecyclerView.addItemDecoration(decoration);
        // Rows rebind so that the thumbnail and mode changes apply to what is already on screen.
        mAdapter.notifyDataSetChanged();
        mActivity.updateActionItems(mRecyclerView);

        if (showHiddenFilesChanged) {
            // A flip of the hidden-files setting saves the sort order and lists the folder again.
            onUserSortOrderChanged();
        }
    }

    public void reload() {
        // Does nothing once the fragment is detached.
        if (getActivity() != null) {
            LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, mCallbacks);
        }
    }

    /**
     * Keeps the order the user chose for this folder, then lists the folder again in it.
     */
    public void onUserSortOrderChanged() {
        updateUserState("sortOrder");
        if (getActivity() == null) {
            return;
        }
        LoaderManager.getInstance(this).restartLoader(LOADER_ID, null, mCallbacks);
        ensureList();
        // A new order brings the list back to the top.
        mRecyclerView.smoothScrollToPosition(0);
    }

    public final void updateUserState(String key) {
        final Activity activity = getActivity();
        final BaseActivity.State state = getDisplayState();
        // Keys starting with "mode" are not written here. Every other key writes the sort order,
        // whatever the key is.
        if (activity == null || state == null || key.startsWith("mode")) {
            return;
        }
        final ContentResolver resolver = activity.getContentResolver();
        // The state row is keyed by authority, root id and folder id, in the same way as
        // mStateKey.
        final Uri stateUri = RecentsProvider.buildState(mRoot.authority, mRoot.rootId, mDoc.documentId);
        final ContentValues values = new ContentValues();
        values.put("sortOrder", state.userSortOrder);
        new SaveStateTask(resolver, stateUri, values).executeOnExecutor(AsyncTask.sDefaultExecutor);
        // Set at once while the write runs in the background, so onLoadFinished compares against
        // the new order.
        state.derivedSortOrder = state.userSortOrder;
    }

    /**
     * Hidden documents are never enabled and folders always are; a picker enables only writable
     * documents (action 2) of the types it accepts.
     */
    public boolean isDocumentEnabled(String mimeType, int flags) {
        if (DocumentsContract.Document.MIME_TYPE_HIDDEN.equals(mimeType)) {
            return false;
        }
        if (Utils.isDir(mimeType)) {
            return true;
        }
        // Without a display state, nothing except folders is enabled.
        final BaseActivity.State state = getDisplayState();
        if (state == null) {
            return false;
        }
        // ACTION_CREATE needs a document that supports writing.
        if (state.action == BaseActivity.ACTION_CREATE && (flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) == 0) {
            return false;
        }
        // The accepted MIME types in the state decide every remaining case.
        return MimePredicate.mimeMatches(state.acceptMimes, mimeType);
    }

    /**
     * Deletes the documents, each kept first in one folder of the recycle bin when asked; the
     * folder list follows the provider's change.
     */
    public static class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        public final Activity mActivity;
        public final List<DocumentInfo> mDocs;
        public final boolean mToRecycleBin;

        public DeleteTask(Activity activity, List<DocumentInfo> docs, boolean toRecycleBin) {
            mActivity = activity;
            mDocs = docs;
            mToRecycleBin = toRecycleBin;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final ContentResolver resolver = mActivity.getContentResolver();
            // One timestamp serves the whole batch, so every document of a single delete goes into
            // the same recycle bin folder.
            final String folderName = String.valueOf(System.currentTimeMillis());
            boolean hadTrouble = false;
            for (DocumentInfo doc : mDocs) {
                try {
                    if (mToRecycleBin) {
                        EZFileUtils.moveFileToRecycleBin(mActivity, doc, folderName);
                    }
                    // Each document is deleted after any copy to the bin. A false result or any
                    // exception marks trouble, but the loop continues with the next document.
                    hadTrouble |= !DocumentsContract.deleteDocument(resolver, doc.derivedUri);
                } catch (Exception e) {
                    hadTrouble = true;
                }
            }
            // True means at least one document failed.
            return hadTrouble;
        }

        @Override
        protected void onPostExecute(Boolean hadTrouble) {
            // The error shows only if the activity is still alive.
            if (hadTrouble && Utils.isActivityAlive(mActivity)) {
                Utils.showError(mActivity, R.string.t6);
            }
        }
    }

    /**
     * Writes the documents into a zip of the folder, with a password when one is given, behind a
     * spinning progress.
     */
    public static class CompressTask extends AsyncTask<Void, Void, Boolean> {
        public final Activity mActivity;
        public final DocumentInfo mFolder;
        public final List<DocumentInfo> mDocs;
        public final String mName;
        public final String mPassword;
        public Dialog mProgressDialog;

        public CompressTask(Activity activity, DocumentInfo folder, List<DocumentInfo> docs, String name, String password) {
            mActivity = activity;
            mFolder = folder;
            mDocs = docs;
            // Adds .zip unless the name already ends with it, in any case: "photos" becomes
            // "photos.zip", while "Photos.ZIP" stays as it is.
            mName = name.toLowerCase().endsWith(".zip") ? name : name + ".zip";
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {
            final DialogBuilder builder = new DialogBuilder(mActivity);
            // Not cancelable, so the user waits until the task ends.
            builder.mCancelable = false;
            builder.mIndeterminate = true;
            builder.setMessage(R.string.ops_compressing);
            mProgressDialog = builder.create();
            mProgressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final List<Uri> uris = new ArrayList<>();
            for (DocumentInfo doc : mDocs) {
                uris.add(doc.derivedUri);
            }
            try {
                // Any exception from the provider counts as a failure, the same as a null result.
                return DocumentsContract.compressDocument(mActivity.getContentResolver(), mFolder.derivedUri, uris,
                        mName, mPassword, null) != null;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean compressed) {
            // If the activity is gone, the dialog is not dismissed and no message is shown.
            if (!Utils.isActivityAlive(mActivity)) {
                return;
            }
            mProgressDialog.dismiss();
            Utils.showSnackBar(mActivity, mActivity.getString(compressed ? R.string.ops_compressed : R.string.ops_compress_failed));
        }
    }

    /**
     * Writes a folder's sort order off the main thread.
     */
    public static class SaveStateTask extends AsyncTask<Void, Void, Void> {
        public final ContentResolver mResolver;
        public final Uri mUri;
        public final ContentValues mValues;

        public SaveStateTask(ContentResolver resolver, Uri uri, ContentValues values) {
            mResolver = resolver;
            mUri = uri;
            mValues = values;
        }

        @Override
        protected Void doInBackground(Void... params) {
            mResolver.insert(mUri, mValues);
            return null;
        }
    }

    public final class DirectoryCallbacks implements LoaderManager.LoaderCallbacks<DirectoryResult> {
        @Override
        public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
            // The list hides for every load, restarts included.
            setListShown(false);
            Uri contentsUri = DocumentsContract.buildChildDocumentsUri(mDoc.authority, mDoc.documentId);
            final BaseActivity.State state = getDisplayState();
            if (state != null && state.action == BaseActivity.ACTION_MANAGE) {
                // When the activity is in manage mode, the children URI is marked with manage mode
                // before loading.
                contentsUri = DocumentsContract.setManageMode(contentsUri);
            }
            return new DirectoryLoader(mActivity, mType, mRoot, mDoc, contentsUri);
        }

        @Override
        public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
            // Results that arrive after the fragment is detached are dropped.
            if (!isAdded()) {
                return;
            }
            final BaseActivity.State state = getDisplayState();
            // The fast scroller is used only for more than 50 rows; with 50 or fewer rows it stays
            // hidden.
            mFastScroller.setInUse(result.cursor != null && result.cursor.getCount() > 50);
            mAdapter.swapResult(result);
            // A result sort order of 0 leaves the state's order unchanged.
            if (result.sortOrder != 0 && state != null) {
                state.derivedSortOrder = result.sortOrder;
            }
            // The list appears with animation only while the fragment is resumed.
            if (isResumed()) {
                setListShown(true);
            } else {
                setListShownNoAnimation(true);
            }
            if (state == null) {
                return;
            }
            // A folder's saved view state is restored once, when it is shown again.
            final SparseArray<Parcelable> container = state.dirState.remove(mStateKey);
            if (container != null) {
                getView().restoreHierarchyState(container);
            } else if (mLastSortOrder != state.derivedSortOrder) {
                ensureList();
                mRecyclerView.scrollToPosition(0);
            }
            mLastSortOrder = state.derivedSortOrder;
            mActivity.onStateChanged();
        }

        @Override
        public void onLoaderReset(Loader<DirectoryResult> loader) {
            // The adapter releases the old result when the loader resets.
            mAdapter.swapResult(null);
        }
    }

    public final class ItemClickListener implements RecyclerItemClickListener.OnItemClickListener {
        @Override
        public void onItemClick(View view, int position) {
            final Cursor cursor = mAdapter.getItem(position);
            // A row without a cursor cannot be picked.
            if (cursor == null) {
                return;
            }
            // A click on a disabled row does nothing.
            if (isDocumentEnabled(DocumentInfo.getCursorString(cursor, DocumentsContract.Document.COLUMN_MIME_TYPE),
                    DocumentInfo.getCursorInt(cursor, DocumentsContract.Document.COLUMN_FLAGS))) {
                final BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    activity.onDocumentPicked(DocumentInfo.fromDirectoryCursor(cursor));
                }
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
        }

        @Override
        public void onItemViewClick(View view, int position) {
            // Only the icon view starts or toggles the choice.
            if (view.getId() != android.R.id.icon) {
                return;
            }
            // The mode opens before the first check so that setItemChecked reports that check to
            // the choice listener; checking first would leave the listener without that news.
            if (mMultiChoiceHelper.checkedItemCount == 0) {
                mMultiChoiceHelper.startSupportActionModeIfNeeded();
                mMultiChoiceHelper.setItemChecked(position, true, true);
            } else {
                // Toggles the row; unchecking the last checked row finishes the mode.
                mMultiChoiceHelper.setItemChecked(position, !mMultiChoiceHelper.checkStates.get(position), true);
            }
        }
    }

    /**
     * While documents are chosen the action mode shows how many, over how many.
     */
    public final class ChoiceListener implements MultiChoiceHelper.MultiChoiceModeListener {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Opening the mode puts the adapter into edit mode and tells the activity.
            mode.getMenuInflater().inflate(R.menu.ops_selection, menu);
            mAdapter.setEditMode(true);
            mMultiChoiceHelper.mMultiChoiceActive = true;
            mActivity.setActionMode(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The title reads checked over total, for example 3/20.
            mode.setTitle(mAdapter.getCheckedItemCount() + "/" + mAdapter.mCursorCount);
            // Rename and details are for one document.
            final boolean single = mAdapter.getCheckedItemCount() == 1;
            menu.findItem(R.id.ops_menu_rename).setVisible(single);
            menu.findItem(R.id.ops_menu_details).setVisible(single);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return onSelectionAction(item.getItemId(), mAdapter.getSelectedItemDocumentInfos());
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            final Cursor cursor = mAdapter.getItem(position);
            // A row that cannot be chosen, or that has no cursor, is unselected in the adapter
            // straight after being checked.
            if (checked && (cursor == null || !isDocumentEnabled(DocumentInfo.getCursorString(cursor, DocumentsContract.Document.COLUMN_MIME_TYPE),
                    DocumentInfo.getCursorInt(cursor, DocumentsContract.Document.COLUMN_FLAGS)))) {
                mAdapter.setSelected(position, false);
            }
            mode.setTitle(mAdapter.getCheckedItemCount() + "/" + mAdapter.mCursorCount);
            // invalidate runs onPrepareActionMode again, so rename and details follow the new
            // count.
            mode.invalidate();
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Undoes what onCreateActionMode set.
            mActivity.setActionMode(false);
            mAdapter.setEditMode(false);
            mMultiChoiceHelper.mMultiChoiceActive = false;
        }
    }

    public final class AdapterEnvironment implements DocumentsAdapter.Environment {
        @Override
        public boolean isDocumentEnabled(String mimeType, int flags) {
            return DirectoryFragment.this.isDocumentEnabled(mimeType, flags);
        }

        @Override
        public boolean isApp() {
            // A null root counts as not an app root.
            return mRoot != null && (mRoot.isAppPackage() || mRoot.isAppProcess());
        }

        @Override
        public int getType() {
            return mType;
        }

        @Override
        public boolean hideGridTiles() {
            return mDoc != null && mDoc.isGridTitlesHidden();
        }

        @Override
        public RootInfo getRoot() {
            return mRoot;
        }

        @Override
        public DocumentInfo getDocumentInfo() {
            return mDoc;
        }

        @Override
        public BaseActivity.State getDisplayState() {
            return DirectoryFragment.this.getDisplayState();
        }

        @Override
        public IconHelper getIconHelper() {
            return mIconHelper;
        }

        @Override
        public MultiChoiceHelper getMultiChoiceHelper() {
            return mMultiChoiceHelper;
        }

        @Override
        public Context getContext() {
            return mActivity;
        }

        @Override
        public void setEmptyState() {
            // The empty view shows only when there are no documents and no footers, so a loading
            // or message footer hides it.
            if (mAdapter.isEmpty() && mAdapter.mFooters.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
                // Network roots get their own empty text.
                mEmptyView.setText(mRoot.isNetworkStorage() ? R.string.n5 : R.string.g8);
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The folder list's answer to the compress dialog: the chosen documents go into a zip of the
     * folder shown, under the name and with the password given.
     */
    public static class FolderCompressListener implements CompressDialogFragment.CompressListener {
        public final DirectoryFragment mFragment;

        public FolderCompressListener(DirectoryFragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onCompress(String name, String password, ArrayList<DocumentInfo> documentInfos) {
            // When the fragment is detached, nothing is compressed.
            if (mFragment.getActivity() == null) {
                return;
            }
            // The zip goes into the folder shown at the time of the call, on the executor for that
            // folder's authority.
            new DirectoryFragment.CompressTask(mFragment.getActivity(), mFragment.mDoc, documentInfos, name, password)
                    .executeOnExecutor(ProviderExecutor.forAuthority(mFragment.mDoc.authority));
        }
    }
}
