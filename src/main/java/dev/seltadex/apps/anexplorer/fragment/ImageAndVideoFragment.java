/*
 * Shows a media root's images or videos as a list or grid, and runs file operations on rows the
 * user checks. showNormal passes the root and current document as arguments;
 * onActivityCreatedHacked builds the adapter, the multi-choice helper and the loader callbacks,
 * then starts loader 27, whose DirectoryResult feeds the adapter. Checking rows opens an action
 * mode, and onPrepareActionMode fills the bottom bar from the current selection. A bar button or a
 * row's popup menu sends an integer action to the bar's listener, which opens dialogs, shares
 * files or starts OperationTask to back up or delete in the background. The activity's display
 * state is shared: sort order, hidden-file and thumbnail settings are read from it, and each
 * directory's view state is saved into its dirState under mStateKey on pause and restored after
 * the next load.
 */
package dev.seltadex.apps.anexplorer.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.welvelix.common.ad.AdController;
import com.welvelix.common.business.ManagedAsyncTask;
import com.welvelix.common.util.AndroidUtils;

import dev.seltadex.apps.anexplorer.BaseActivity;
import dev.seltadex.apps.anexplorer.DocumentsActivity;
import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.common.BundleHacked;
import dev.seltadex.apps.anexplorer.common.DialogBuilder;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.MainConfigHost;
import dev.seltadex.apps.anexplorer.common.RecyclerFragment;
import dev.seltadex.apps.anexplorer.directory.DividerItemDecoration;
import dev.seltadex.apps.anexplorer.directory.DocumentsAdapter;
import dev.seltadex.apps.anexplorer.directory.FolderSizeAsyncTask;
import dev.seltadex.apps.anexplorer.directory.ImageAndVideoAdapter;
import dev.seltadex.apps.anexplorer.directory.MarginDecoration;
import dev.seltadex.apps.anexplorer.directory.MultiChoiceHelper;
import dev.seltadex.apps.anexplorer.fastscroller.vertical.VerticalRecyclerViewFastScroller;
import dev.seltadex.apps.anexplorer.loader.DirectoryLoader;
import dev.seltadex.apps.anexplorer.misc.AnalyticsManager;
import dev.seltadex.apps.anexplorer.misc.AsyncTask;
import dev.seltadex.apps.anexplorer.misc.EZFileUtils;
import dev.seltadex.apps.anexplorer.misc.IconHelper;
import dev.seltadex.apps.anexplorer.misc.MimePredicate;
import dev.seltadex.apps.anexplorer.misc.MimeTypes;
import dev.seltadex.apps.anexplorer.misc.RootsCache;
import dev.seltadex.apps.anexplorer.misc.SAFManager;
import dev.seltadex.apps.anexplorer.misc.Utils;
import dev.seltadex.apps.anexplorer.model.DirectoryResult;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.RootInfo;
import dev.seltadex.apps.anexplorer.provider.AppsProvider;
import dev.seltadex.apps.anexplorer.provider.ExplorerProvider;
import dev.seltadex.apps.anexplorer.provider.RecentsProvider;
import dev.seltadex.apps.anexplorer.setting.SettingsActivity;
import dev.seltadex.apps.anexplorer.ui.BottomBar;
import dev.seltadex.apps.anexplorer.ui.CompatTextView;
import dev.seltadex.apps.anexplorer.ui.DeleteConfirmDialogBuilder;
import dev.seltadex.apps.anexplorer.ui.FileOperationForImageVideoDialogFragment;
import dev.seltadex.apps.anexplorer.ui.MaterialProgressBar;
import dev.seltadex.apps.anexplorer.ui.RecyclerViewPlus;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements OnMenuItemClickListener so that, on watch builds, the multi-choice helper can deliver
 * its menu clicks here; they all end in handleMenuAction.
 */
public class ImageAndVideoFragment extends RecyclerFragment implements MenuItem.OnMenuItemClickListener {

    /**
     * Media kind handed to the copy-to and move-to dialogs: onActivityCreatedHacked sets it to 1
     * for an images root and 2 for any other root.
     */
    public int mFileType = 1;

    public BaseActivity mActivity;
    public ActionMode mActionMode;
    public ImageAndVideoAdapter mAdapter;
    public BottomBar mBottomBar;
    /**
     * Callbacks for loader 27, created in onActivityCreatedHacked; onStart, reload and
     * onUserSortOrderChanged all restart the loader with them, so they must exist before any of
     * those runs.
     */
    public LoaderManager.LoaderCallbacks<DirectoryResult> mCallbacks;
    public DirectoryLoader mDirectoryLoader;
    public CompatTextView mEmptyView;
    public MaterialProgressBar mProgressBar;
    public RootInfo mRoot;
    public DocumentInfo mDoc;

    /**
     * Type passed to the loader and reported to the adapter; it is overwritten from the "type"
     * argument, which showNormal always sets to 1.
     */
    public int mType = 1;
    /**
     * Key of the form "authority;rootId;documentId" under which this directory's view hierarchy
     * state is stored in the activity's dirState map.
     */
    public String mStateKey;
    public int mLastSortOrder = 0;
    /**
     * Hidden-files setting seen at the last updateDisplayState; when the current state differs
     * from it, that method triggers a reload.
     */
    public boolean mLastShowHiddenFiles = false;
    public boolean mHideGridTitles = false;
    /**
     * True for rooted or USB roots; showPopupMenu then hides the compress, extract and bookmark
     * entries.
     */
    public boolean isOperationSupported;

    public IconHelper mIconHelper;
    public MultiChoiceHelper mMultiChoiceHelper;

    /**
     * Gives the adapter read access to this fragment's fields and checks; each call reads the
     * field anew, so later reassignments are seen.
     */
    public final DocumentsAdapter.Environment mAdapterEnv = new AdapterEnvironment();

    /**
     * The fast scroller may be absent from the layout, so every use checks it for null.
     */
    public VerticalRecyclerViewFastScroller mFastScroller;

    /**
     * Builds the argument bundle that onActivityCreatedHacked reads back and replaces whatever
     * fragment sits in container R.id.dw. commitAllowingStateLoss lets the swap go through even
     * after the activity has saved its state, at the cost that the change may be lost if the
     * activity is then recreated.
     */
    public static void showNormal(FragmentManager fm, RootInfo root, DocumentInfo cwd, int anim) {
        final Bundle args = new Bundle();
        args.putInt("type", 1);
        args.putParcelable("root", root);
        args.putParcelable("doc", cwd);
        args.putString("query", null);
        FragmentTransaction ft = fm.beginTransaction();
        final Fragment fragment = new ImageAndVideoFragment();
        fragment.setArguments(args);
        ft.replace(R.id.dw, fragment, null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Returns whatever fragment is in the same container, which may belong to another class, so
     * callers must check its type before casting.
     */
    public static Fragment get(FragmentManager fm) {
        return fm.findFragmentById(R.id.dw);
    }

    /**
     * Adapter callbacks that forward to the outer fragment; none caches a value.
     */
    public final class AdapterEnvironment implements DocumentsAdapter.Environment {

        @Override
        public boolean isDocumentEnabled(String mimeType, int flags) {
            return ImageAndVideoFragment.this.isDocumentEnabled(mimeType, flags);
        }

        @Override
        public boolean isApp() {
            // Always false here, so rows are treated as documents rather than as installed apps.
            return false;
        }

        @Override
        public int getType() {
            return mType;
        }

        @Override
        public boolean hideGridTiles() {
            return mHideGridTitles;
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
            return ImageAndVideoFragment.this.getDisplayState();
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

        /**
         * Shows the empty view when the adapter has nothing to show. The message depends on the
         * root: one text for rooted storage on a device without root, another for network storage,
         * and a default otherwise. With a null root the view is shown with whatever text it
         * already had.
         */
        @Override
        public void setEmptyState() {
            boolean isEmpty;
            // On watch builds an item count of one, not zero, is treated as empty.
            if(DocumentsApplication.isWatch){
                isEmpty = mAdapter.getItemCount() == 1;
            } else {
                isEmpty = mAdapter.isEmpty();
            }
            if (isEmpty) {
                mEmptyView.setVisibility(View.VISIBLE);
                if (mRoot != null) {
                    if (mRoot.isRootedStorage() && !Utils.isRooted()){
                        mEmptyView.setText(getString(R.string.o1));
                    } else if (mRoot.isNetworkStorage()){
                        mEmptyView.setText(getString(R.string.n5));
                    } else {
                        mEmptyView.setText(R.string.g8);
                    }
                }
            } else {
                mEmptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true so the hacked lifecycle path is used; this class stores its multi-choice state
     * in BundleHacked's object map in onSaveInstanceStateHacked and reads it back in
     * onActivityCreatedHacked.
     */
    @Override
    public boolean useHackedSavedInstance() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loading the interstitial ad for the "I_Operation" placement, so it can be ready
        // when OperationTask finishes successfully; the task then shows it and requests the next
        // one.
        AdController.getInstance().loadInterstitialAd(getContext(), "I_Operation");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity is captured here, because the adapter environment and updateDisplayState read
        // it later.
        mActivity = (BaseActivity) getActivity();
        return inflater.inflate(R.layout.c3, container, false);
    }

    @Override
    public void onActivityCreatedHacked(BundleHacked savedInstanceState) {
        final DocumentsActivity activity = (DocumentsActivity) getActivity();
        if (activity == null) return;

        final BaseActivity.State state = getDisplayState();
        if (state == null) return;

        mRoot = getArguments().getParcelable("root");
        mDoc = getArguments().getParcelable("doc");

        mFileType = mRoot.isImages() ? 1 : 2;

        // For a browsable secondary-storage document that cannot be written, SAF access to the
        // card is requested once; the activity-level flag stops the prompt from repeating when
        // this fragment is created again.
        if (null != mRoot && mRoot.isSecondaryStorage()
                && state.action == BaseActivity.ACTION_BROWSE
                && null != mDoc) {
            if (!mDoc.isWriteSupported() && !activity.getSAFPermissionRequested()) {
                activity.setSAFPermissionRequested(true);
                SAFManager.takeCardUriPermission(activity, mRoot, mDoc);
            }
        }

        // Computed once per view creation; the popup menu reads it for each row.
        isOperationSupported = null != mRoot && (mRoot.isRootedStorage() || mRoot.isUsbStorage());

        mIconHelper = new IconHelper(mActivity, 2);

        // The recommendation header is offered only at the images root, only when the user has not
        // opted out, and only when one specific package is not installed.
        final boolean offerRecommendToUs = !MainConfigHost.getNeverShowRecommendtoUsEzGallery(getContext()) &&
                "images_root".equals(mDoc.documentId) &&
                !AndroidUtils.isAppInstalled(getContext(), "dv.gallery.photos.album.photoeditor.fotos");
        // The adapter gets the item listener for clicks and the environment for state; the header
        // button listener handles taps on the header row.
        mAdapter = new ImageAndVideoAdapter(mItemListener, mAdapterEnv, offerRecommendToUs);
        mAdapter.mHeaderButtonClickListener = new ImageAndVideoHeaderButtonListener(this);
        // The helper tracks checked positions for the adapter and reports changes to
        // mMultiListener, which drives the action mode and the bottom bar.
        mMultiChoiceHelper = new MultiChoiceHelper(mActivity, mAdapter);
        mMultiChoiceHelper.setMultiChoiceModeListener(mMultiListener);
        if(DocumentsApplication.isWatch){
            mMultiChoiceHelper.menuItemClickListener = this;
        }

        // Restores the checked positions that onSaveInstanceStateHacked stored under
        // "key_adapter".
        if (savedInstanceState != null) {
            mMultiChoiceHelper.onRestoreInstanceState((Parcelable) savedInstanceState.mObjectMap.get("key_adapter"));
        }
        mType = getArguments().getInt("type");

        // Missing parts become the text "null", so a key is always built; for example authority A,
        // root R and document D give "A;R;D".
        final String rootAuthority = mRoot != null ? mRoot.authority : "null";
        final String rootId = mRoot != null ? mRoot.rootId : "null";
        final String docId = mDoc != null ? mDoc.documentId : "null";

        mStateKey = rootAuthority + ';' + rootId + ';' + docId;

        // The hide-titles flag is per document and reaches the adapter through hideGridTiles.
        mHideGridTitles = mDoc != null && mDoc.isGridTitlesHidden();

        // These callbacks capture the activity and display state from this call and use those
        // objects, instead of reading them again, on each load.
        mCallbacks = new LoaderManager.LoaderCallbacks<DirectoryResult>() {

            @Override
            public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
                // Hides the list while loading; the loader lists the current document's children,
                // with the URI marked for manage mode when the activity is in the manage action.
                setListShown(false);
                Uri contentsUri = DocumentsContract.buildChildDocumentsUri(
                        mDoc.authority, mDoc.documentId);
                if (state.action == BaseActivity.ACTION_MANAGE) {
                    contentsUri = DocumentsContract.setManageMode(contentsUri);
                }
                mDirectoryLoader = new DirectoryLoader(
                        activity, mType, mRoot, mDoc, contentsUri);
                return mDirectoryLoader;
            }

            @Override
            public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
                // Results that arrive after the fragment has detached are dropped.
                if (!isAdded()) return;
                // After a restore, the current hierarchy state is saved into dirState first, so
                // the restore step further down finds a container for mStateKey.
                if(null != savedInstanceState){
                    saveDisplayState();
                }
                if(null != mFastScroller) {
                    // Fast scrolling is enabled only above 50 rows: 51 rows turn it on, 50 leave
                    // it off.
                    mFastScroller.setInUse(null != result.cursor && result.cursor.getCount() > 50);
                }
                mAdapter.swapResult(result);

                // Push updated sort order into current DisplayState
                if (result.sortOrder != 0) {
                    state.derivedSortOrder = result.sortOrder;
                }
                // The activity's onStateChanged runs 500 ms later, through a Handler on the thread
                // that delivered the result.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.onStateChanged();
                    }
                }, 500);

                updateDisplayState();
                // The list appears with animation only when the fragment is resumed, and without
                // it otherwise.
                if(isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }

                if(DocumentsApplication.isWatch){
                    ensureList();
                    mAdapter.getItemCount();
                }

                mLastSortOrder = state.derivedSortOrder;

                final BaseActivity.State displayState = getDisplayState();
                if(null != displayState) {
                    // The saved view state for this directory is removed from dirState as it is
                    // read, so it is applied once; a true "ignoreState" argument discards it
                    // instead.
                    SparseArray<Parcelable> container = displayState.dirState.remove(mStateKey);
                    if (container != null && !getArguments().getBoolean("ignoreState", false)) {
                        getView().restoreHierarchyState(container);
                    } else if (mLastSortOrder != displayState.derivedSortOrder) {
                        ensureList();
                        mRecyclerView.smoothScrollToPosition(0);
                    }
                }

                // On television builds the list takes focus, so directional navigation starts
                // inside it.
                if(DocumentsApplication.isTelevision){
                    ensureList();
                    mRecyclerView.requestFocus();
                }
            }

            @Override
            public void onLoaderReset(Loader<DirectoryResult> loader) {
                // Drops the old result from the adapter when the loader is reset.
                mAdapter.swapResult(null);
                if(DocumentsApplication.isWatch){
                    ensureList();
                }
            }
        };
        // The list stays hidden until onLoadFinished shows it; reload starts or replaces loader
        // 27.
        setAdapter(mAdapter);
        setListShown(false);
        reload();
        updateDisplayState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ensureList();

        mProgressBar =  view.findViewById(R.id.my);
        mEmptyView = view.findViewById(android.R.id.empty);

        ensureList();
        final RecyclerView recyclerView = mRecyclerView;

        // The recycler listener cancels the thumbnail and folder-size work of each recycled row.
        recyclerView.setRecyclerListener(mRecycleListener);

        recyclerView.setRecyclerListener(mRecycleListener);

        // When present, the fast scroller is bound to the list, given a 1000 ms timeout and fed
        // the list's scroll events.
        mFastScroller = view.findViewById(R.id.g4);
        if(null != mFastScroller) {
            mFastScroller.setRecyclerView(recyclerView);
            mFastScroller.setTimeout(1000L);
            recyclerView.addOnScrollListener(mFastScroller.getOnScrollListener());
        }

        mBottomBar = view.findViewById(R.id.by);
        mBottomBar.setShowMenuEntrance(true);
        // Central dispatcher for integer actions, called both by the bar buttons and by
        // showPopupMenu, which checks a single row just for the call. It always acts on the
        // documents selected at the moment of the call.
        mBottomBar.setOnMenuClickListener(new BottomBar.OnMenuClickListener() {
            @Override
            public void onMenuClick(final int action) {

                final ArrayList<DocumentInfo> docs = mAdapter.getSelectedItemDocumentInfos();
                // With nothing selected, no action runs: the action mode ends and the bar hides.
                if (docs.isEmpty()) {
                    if (mActionMode != null) {
                        mActionMode.finish();
                    }
                    mBottomBar.hide();
                    return;
                }
                // Actions that open a screen over the selection set this to false, so the
                // selection and the action mode stay; every other action ends the action mode
                // after it runs.
                boolean toFinishActionMode = true;
                Bundle args = new Bundle();
                switch (action) {
                    case 1:
                        // Launch the selected app; the action mode stays open
                        toFinishActionMode = false;
                        Activity launchActivity = getActivity();
                        if(null == launchActivity) break;
                        // Launch intent for the package behind the first selected document. A
                        // missing launch intent shows an error; an intent that nothing resolves is
                        // dropped without a message.
                        Intent launchIntent = launchActivity.getPackageManager()
                                .getLaunchIntentForPackage(AppsProvider.getPackageForDocId(docs.get(0).documentId));
                        if(null != launchIntent) {
                            if(Utils.isIntentAvailable(getActivity(), launchIntent)) {
                                getActivity().startActivity(launchIntent);
                            }
                            break;
                        }
                        Utils.showError(launchActivity, R.string.tn);
                        break;

                    case 2:
                        // Copy and move both open MoveFragment; the last argument picks move.
                        MoveFragment.show(getFragmentManager(), docs, null,false);
                        args.putBoolean(AnalyticsManager.FILE_MOVE, false);
                        args.putInt(AnalyticsManager.FILE_COUNT, docs.size());
                        break;

                    case 3:
                        MoveFragment.show(getFragmentManager(), docs, null, true);
                        args.putBoolean(AnalyticsManager.FILE_MOVE, true);
                        args.putInt(AnalyticsManager.FILE_COUNT, docs.size());
                        break;

                    case 4:
                        // Delete shows a confirmation dialog before any work is done (see
                        // deleteFiles).
                        deleteDocument(docs, action);
                        break;

                    case 5:
                        Activity renameActivity = getActivity();
                        if(null != renameActivity) {
                            // Only the first selected document is renamed.
                            RenameDialogFragment.show(((BaseActivity)renameActivity).getSupportFragmentManager(), docs.get(0));
                        }
                        break;

                    case 8:
                        Activity activity = getActivity();
                        if(null == activity) break;
                        String mimeType;
                        Intent intent = null;
                        // A single document is shared by its content URI. Several documents are
                        // shared as file URIs built from their paths, which leaves out directories
                        // and documents without a path.
                        if(docs.size() == 1) {
                            final DocumentInfo doc = docs.get(0);
                            mimeType = doc.mimeType;

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.putExtra(Intent.EXTRA_STREAM, doc.derivedUri);
                        } else {

                            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                            final ArrayList<String> mimeTypes = new ArrayList<>();
                            final ArrayList<Uri> uris = new ArrayList<>();

                            for (DocumentInfo doc : docs) {
                                if (doc.isDirectory()){
                                    continue;
                                }
                                mimeTypes.add(doc.mimeType);
                                if(null != doc.path) {
                                    uris.add(Uri.fromFile(new File(doc.path)));
                                }
                            }

                            // Sharing stops with a message when nothing shareable is left, or when
                            // more than 100 URIs remain: 101 images show the limit message and
                            // none are shared.
                            if(uris.isEmpty()){
                                Utils.showSnackBar(getActivity(), getString(R.string.n8));
                                break;
                            }

                            if (uris.size() > 100) {
                                Utils.showSnackBar(getActivity(), getString(R.string.rc, 100));
                                break;
                            }

                            // The common MIME type of all kept documents becomes the share type.
                            mimeType = MimeTypes.findCommonMimeType(mimeTypes);
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                            args = new Bundle();
                            args.putInt(AnalyticsManager.FILE_COUNT, docs.size());
                        }

                        if (!MimePredicate.mimeMatches(MimePredicate.SHARE_SKIP_MIMES, mimeType)) {
                            intent.setType(mimeType);
                        } else {
                            intent.setType("*/*");
                        }
                        // The read grant lets the receiving app open the URIs; the chooser is
                        // started only when some activity can handle it.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent = Intent.createChooser(intent, activity.getText(R.string.rd));
                        if(Utils.isIntentAvailable(activity, intent)) {
                            startActivity(intent, null);
                        }
                        break;

                    case 10:
                        toFinishActionMode = false;
                        // Details use the first selected document; without an activity this
                        // returns before the action-mode step at the end.
                        Activity detailActivity = getActivity();
                        if(detailActivity == null) return;
                        final BaseActivity baseActivity = (BaseActivity) detailActivity;
                        baseActivity.setInfoDrawerOpen(true);
                        // The dialog form is used when the activity is shown as a dialog and on
                        // watch builds.
                        if(baseActivity.isShowAsDialog() || DocumentsApplication.isWatch) {
                            DetailFragment.showAsDialog(baseActivity.getSupportFragmentManager(), docs.get(0));
                        } else {
                            DetailFragment.show(baseActivity.getSupportFragmentManager(), docs.get(0));
                        }
                        break;
                    case 9:
                        // Backup runs in OperationTask without the recycle bin.
                        new OperationTask(docs, action, false).execute();
                        break;

                    case 11:
                        // Only the first selected document is bookmarked.
                        bookmarkDocument(docs.get(0));
                        break;

                    case 12:
                        // Stop takes the same confirm-then-delete path as delete, passing its own
                        // id on to the task.
                        stopDocument(docs, action);
                        break;

                    case 13:
                        toFinishActionMode = false;
                        // Opens the system app-details screen for the package behind the first
                        // selected document.
                        Intent appIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + AppsProvider.getPackageForDocId(docs.get(0).documentId)));
                        if(Utils.isIntentAvailable(getActivity(), appIntent)) {
                            getActivity().startActivity(appIntent);
                        }
                        break;

                    case 14:
                        // Copy-to and move-to use the same dialog: its first argument is 1 here
                        // and 2 for move-to, and mFileType gives the media kind.
                        FileOperationForImageVideoDialogFragment.newInstance(1, mFileType, docs).showSafely(getActivity(), "FileOperationForImageVideoDialogFragment");
                        break;

                    case 15:
                        FileOperationForImageVideoDialogFragment.newInstance(2, mFileType, docs).showSafely(getActivity(), "FileOperationForImageVideoDialogFragment");
                        break;

                    default:
                        // Unknown actions end the action mode like the others.
                        toFinishActionMode = true;
                        break;
                }
                // The bar is hidden in the same step as the action mode ends.
                if (mActionMode != null && toFinishActionMode) {
                    mActionMode.finish();
                    mBottomBar.hide();
                }
            }
        });
    }

    /**
     * Returns the hosting BaseActivity's display state, or null when detached; the callers in this
     * class check for null before using it.
     */
    public BaseActivity.State getDisplayState(){
        final Activity activity = getActivity();
        if(activity == null) return null;
        final BaseActivity baseActivity = (BaseActivity) activity;
        return baseActivity.getDisplayState();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            LoaderManager.getInstance(getActivity()).restartLoader(27, null, mCallbacks);
        }
    }

    /**
     * Restarts loader 27 so the current directory is read again; does nothing while detached.
     */
    public void reload() {
        if (getActivity() == null) return;
        LoaderManager.getInstance(getActivity()).restartLoader(27, null, mCallbacks);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mMultiChoiceHelper.clearChoices();

        ensureList();
        final ViewGroup grid = mRecyclerView;
        final int count = grid.getChildCount();
        for (int i = 0; i < count; i++) {
            final View view = grid.getChildAt(i);
            final ImageView icon = view.findViewById(R.id.hb);
            if (icon != null) {
                mIconHelper.stopLoading(icon);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDisplayState();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveDisplayState();
    }

    /**
     * Saves the view hierarchy into the activity's dirState under mStateKey, replacing any earlier
     * entry for the same directory; nothing is saved without a view or a display state.
     */
    public void saveDisplayState() {
        if(getView() == null) return;
        final SparseArray<Parcelable> container = new SparseArray<Parcelable>();
        getView().saveHierarchyState(container);
        final BaseActivity.State state = getDisplayState();
        if(state == null) return;
        state.dirState.put(mStateKey, container);
    }

    /**
     * Applies the activity's display settings to the list: accent colour, thumbnails, layout type,
     * span sizes and decoration. It runs at setup, after each load and on resume, so it has to be
     * repeatable; that is why it replaces the decoration instead of adding another one.
     */
    public final void updateDisplayState() {
        final BaseActivity.State state = getDisplayState();
        if(state == null) return;
        // True only when the hidden-files setting differs from the value seen last time.
        // mLastShowHiddenFiles starts as false, so a state that already shows hidden files causes
        // a reload on the first call.
        final boolean showHiddenFiles = mLastShowHiddenFiles != state.showHiddenFiles;
        mLastSortOrder = state.derivedSortOrder;
        mLastShowHiddenFiles = state.showHiddenFiles;

        mProgressBar.setColor(SettingsActivity.getAccentColor());
        mIconHelper.mThumbnailsEnabled = state.showThumbnail;
        final int userMode = FEUtil.getUserMode(getContext(), mRoot);
        // User mode 2 lays the list out as a grid and any other value as a list. The grid uses the
        // header layout only at the images or videos root, where the adapter is put into directory
        // mode.
        if (userMode == 2) {
            boolean isRootDirectory = "images_root".equals(mDoc.documentId)
                    || "videos_root".equals(mDoc.documentId);
            if (isRootDirectory) {
                mAdapter.mIsDirectoryMode = true;
                ensureList();
                final RecyclerViewPlus recyclerViewPlus = (RecyclerViewPlus) mRecyclerView;
                recyclerViewPlus.setType(RecyclerViewPlus.TYPE_GRID_WITH_HEADER);
                ensureList();
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
                if (gridLayoutManager != null) {
                    // Position 0 spans the full row and every other position takes one cell; with
                    // 3 spans, the header fills the first row and the items then follow three per
                    // row.
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // The header row spans the whole width
                            if (position == 0 ) {
                                return recyclerViewPlus.getSpanCount();
                            }

                            return 1;
                        }
                    });
                }
            } else {
                mAdapter.mIsDirectoryMode = false;
                ensureList();
                final RecyclerViewPlus recyclerViewPlus = (RecyclerViewPlus) mRecyclerView;
                recyclerViewPlus.setType(RecyclerViewPlus.TYPE_GRID);
                ensureList();
                final GridLayoutManager gridLayoutManager = (GridLayoutManager) mRecyclerView.getLayoutManager();
                if (gridLayoutManager != null) {
                    // Outside directory mode, position 0 is still given the full width.
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (position == 0) {
                                return recyclerViewPlus.getSpanCount();
                            }

                            return 1;
                        }
                    });
                }
            }
        } else {
            ensureList();
            final RecyclerViewPlus recyclerViewPlus = (RecyclerViewPlus) mRecyclerView;
            recyclerViewPlus.setType(RecyclerViewPlus.TYPE_LIST);
        }

        mIconHelper.setViewMode(userMode);

        RecyclerView.ItemDecoration divider;

        ensureList();
        // Only the decoration at index 0 is removed, so repeated calls do not stack up; this
        // relies on no other decoration being added to the list.
        if (mRecyclerView.getItemDecorationCount() != 0) {
            ensureList();
            mRecyclerView.removeItemDecorationAt(0);
        }

        final Resources res = mActivity.getResources();
        // Grid rows get margins; list rows get a divider inset on the side chosen by a boolean
        // resource, with zero on the other side.
        if (userMode == 2) {
            divider = new MarginDecoration(mActivity);
        } else {
            final boolean insetLeft = res.getBoolean(R.bool.f);
            final int insetSize = res.getDimensionPixelSize(R.dimen.ff);

            final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL_LIST);
            if (insetLeft) {
                dividerItemDecoration.mLeftInset = insetSize;
                dividerItemDecoration.mRightInset = 0;
            } else {
                dividerItemDecoration.mLeftInset = 0;
                dividerItemDecoration.mRightInset = insetSize;
            }
            divider = dividerItemDecoration;
        }
        // On watch builds no decoration is added, although any existing one was removed above.
        if(!DocumentsApplication.isWatch) {
            ensureList();
            mRecyclerView.addItemDecoration(divider);
        }
        final Activity activity = getActivity();
        if(null != activity) {
            final BaseActivity baseActivity = (BaseActivity) activity;
            ensureList();
            baseActivity.updateActionItems(mRecyclerView);
        }

        // Reload when the hidden-files setting changed
        if (showHiddenFiles) {
            // The hidden-files change needs a fresh load, which onUserSortOrderChanged starts.
            onUserSortOrderChanged();
        }
    }

    /**
     * Stores the sort order, restarts loader 27 and scrolls back to the top; it handles sort
     * changes and, through updateDisplayState, hidden-file changes.
     */
    public void onUserSortOrderChanged() {
        updateUserState("sortOrder");
        final FragmentActivity activity = getActivity();
        if(activity == null) return;
        LoaderManager.getInstance(activity).restartLoader(27, null, mCallbacks);
        ensureList();
        mRecyclerView.smoothScrollToPosition(0);
    }

    /**
     * Writes the current user sort order for this root and document into the recents provider, off
     * the main thread, then copies it into derivedSortOrder. Keys that start with "mode" are
     * ignored. The root and document come from the arguments, not from the fields.
     */
    public final void updateUserState(final String key) {
        final Activity activity = getActivity();
        if(activity == null) return;

        if(key.startsWith("mode")){
            return;
        }

        final ContentResolver resolver = activity.getContentResolver();
        final BaseActivity.State state = getDisplayState();
        if(state == null) return;
        final RootInfo root = getArguments().getParcelable("root");
        final DocumentInfo doc = getArguments().getParcelable("doc");
        if (root != null && doc != null) {
            final ContentValues values = new ContentValues();
            final Uri stateUri = RecentsProvider.buildState(
                    root.authority, root.rootId, doc.documentId);

            values.put("sortOrder", state.userSortOrder);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The provider insert runs on the default executor, so a blocking write does
                    // not hold up the UI thread.
                    resolver.insert(stateUri, values);
                    return null;
                }
            }.executeOnExecutor(AsyncTask.sDefaultExecutor);
        }
        // Update local state to remain in sync with provider
        state.derivedSortOrder = state.userSortOrder;
    }

    /**
     * Decides whether a row can be opened or checked, in this order: the hidden type is always
     * refused, directories are always allowed (even without a display state), and without a state
     * anything else is refused. In the create action a row lacking the write flag is refused; for
     * example flags of 0 fail, while a row with FLAG_SUPPORTS_WRITE goes on to the MIME check
     * against the accepted types.
     */
    public boolean isDocumentEnabled(String mimeType, int flags) {
        final BaseActivity.State state = getDisplayState();
        if("vnd.android.document/hidden".equals(mimeType)){
            return false;
        }
        if(Utils.isDir(mimeType)){
            return true;
        }

        if (state == null) return false;
        if (state.action == BaseActivity.ACTION_CREATE && (flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) == 0) {
            return false;
        }

        return MimePredicate.mimeMatches(state.acceptMimes, mimeType);
    }

    /**
     * A row click opens an enabled document through the activity's onDocumentPicked; long clicks
     * do nothing.
     */
    public RecyclerFragment.RecyclerItemClickListener.OnItemClickListener mItemListener =
            new RecyclerFragment.RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    final Cursor cursor = mAdapter.getItem(pos);
                    if(null != cursor) {
                        final String docMimeType = DocumentInfo.getCursorString(cursor, "mime_type");
                        final int docFlags = DocumentInfo.getCursorInt(cursor, "flags");

                        if (isDocumentEnabled(docMimeType, docFlags)) {
                            final FragmentActivity activity = getActivity();
                            if (activity == null) return;
                            DocumentInfo doc = DocumentInfo.fromDirectoryCursor(cursor);
                            final BaseActivity baseActivity = (BaseActivity) activity;
                            baseActivity.onDocumentPicked(doc);
                        }
                    }
                }

                @Override
                public void onItemLongClick(View view, int pos) {

                }

                @Override
                public void onItemViewClick(View view, final int position) {
                    // No adapter position, for example while the holder is being removed.
                    if(position == RecyclerView.NO_POSITION) return;
                    // Icon taps drive selection: the first tap starts the action mode and checks
                    // the row, and later taps flip the row's checked state.
                    final int checkedCount = mAdapter.getCheckedItemCount();
                    switch (view.getId()) {
                        case android.R.id.icon:
                            // Toggle selected state of item.
                            if (checkedCount == 0) {
                                mMultiChoiceHelper.startSupportActionModeIfNeeded();
                                mMultiChoiceHelper.setItemChecked(position, true, true);
                            } else {
                                final boolean checked = !mAdapter.getMultiChoiceHelper().checkStates.get(position);
                                mMultiChoiceHelper.setItemChecked(position, checked, true);
                            }
                            break;
                        case R.id.cl:
                            // The popup is posted so it opens after the current click has been
                            // dispatched.
                            view.post(new Runnable() {
                                public void run() {
                                    showPopupMenu(view, position);
                                }
                            });
                            break;
                    }
                }
            };

    /**
     * Builds the popup for one row. The click handler is set first; entry visibility then depends
     * on browse mode, the row's capabilities and isOperationSupported.
     */
    public final void showPopupMenu(final View view, final int position) {
        final PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.getMenuInflater().inflate(R.menu.n, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                // Share, delete, rename, copy to, move to and bookmark run the bottom bar's action
                // on this row alone: the bar acts on the checked rows, so the row is checked for
                // the call only.
                int action = 0;
                switch (item.getItemId()) {
                    case R.id.k7: action = 8; break;
                    case R.id.jq: action = 4; break;
                    case R.id.k0: action = 5; break;
                    case R.id.jm: action = 14; break;
                    case R.id.jp: action = 15; break;
                    case R.id.jk: action = 11; break;
                }
                if (action != 0) {
                    mMultiChoiceHelper.setItemChecked(position, true, false);
                    mBottomBar.mOnMenuClickListener.onMenuClick(action);
                    mMultiChoiceHelper.setItemChecked(position, false, false);
                    return true;
                }
                // Other entries go to handleMenuAction, and returning false leaves the click
                // unconsumed.
                handleMenuAction(item);
                return false;
            }
        });
        final BaseActivity.State state = getDisplayState();
        final MenuItem share = popup.getMenu().findItem(R.id.k7);
        final MenuItem delete = popup.getMenu().findItem(R.id.jq);
        final MenuItem rename = popup.getMenu().findItem(R.id.k0);
        final MenuItem copy = popup.getMenu().findItem(R.id.jm);
        final MenuItem move = popup.getMenu().findItem(R.id.jp);
        final MenuItem compact = popup.getMenu().findItem(R.id.jl);
        final MenuItem extract = popup.getMenu().findItem(R.id.k_);
        final MenuItem bookmark = popup.getMenu().findItem(R.id.jk);

        // The row's document is rebuilt from the adapter's cursor at this position; when it is
        // null, no visibility is changed and every entry keeps the menu resource's default.
        DocumentInfo info = DocumentInfo.fromDirectoryCursor(mAdapter.getItem(position));
        // Every entry except the menu itself is shown only in browse mode (action 6).
        boolean isBrowseMode = state != null && state.action == BaseActivity.ACTION_BROWSE;
        if(null != info){
            // Archives can be extracted and other files compressed, never both.
            boolean isArchive = MimePredicate.mimeMatches(MimePredicate.COMPRESSED_MIMES, info.mimeType);
            if (compact != null) {
                compact.setVisible(isBrowseMode && info.isArchiveSupported() && !isArchive && !isOperationSupported);
            }
            if (extract != null) {
                extract.setVisible(isBrowseMode && info.isArchiveSupported() && isArchive && !isOperationSupported);
            }
            if (bookmark != null) {
                bookmark.setVisible(isBrowseMode && info.isBookmarkSupported() && Utils.isDir(info.mimeType) && !isOperationSupported);
            }
            // Share (R.id.k7) runs the bar's share, which takes no folder
            share.setVisible(isBrowseMode && !info.isDirectory());
            delete.setVisible(isBrowseMode && info.isDeleteSupported());
            rename.setVisible(isBrowseMode && info.isRenameSupported());
            copy.setVisible(isBrowseMode && info.isCopySupported());
            move.setVisible(isBrowseMode && info.isMoveSupported());
        }
        popup.show();
    }

    /**
     * Recycled rows stop their thumbnail load and folder-size task before the view is reused for
     * another row.
     */
    public RecyclerView.RecyclerListener mRecycleListener = new RecyclerView.RecyclerListener() {
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            cancelThumbnailTask(holder.itemView);
            cancelFolderSizeTask(holder.itemView);
        }
    };

    /**
     * Drives the action mode: creation, the bar contents on each prepare, per-row checks and
     * teardown.
     */
    public MultiChoiceHelper.MultiChoiceModeListener mMultiListener = new MultiChoiceHelper.MultiChoiceModeListener() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            if (mRoot != null){
                mRoot.isEditSupported();
            }
            // The menu uses the checked count as its title and puts the adapter into edit mode.
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.i, menu);
            mode.setTitle("" + mAdapter.getCheckedItemCount());
            mAdapter.setEditMode(true);
            mMultiChoiceHelper.mMultiChoiceActive = true;
            return true;
        }

        // Runs on every invalidate: it wires the select-range and select-all action views, marks
        // the activity as in action mode once, and rebuilds the bottom-bar buttons from the
        // current selection.
        @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            // Edit menu action
            final MenuItem menuItemSelectInterval = menu.findItem(R.id.k5);
            if(null != menuItemSelectInterval) {
                // Taps on an action view are not delivered as menu item clicks, so each one is
                // routed to onActionItemClicked by hand.
                menuItemSelectInterval.getActionView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onActionItemClicked(mode, menuItemSelectInterval);
                    }
                });
            }

            final MenuItem menuItemSelectAll = menu.findItem(R.id.k4);
            if(null != menuItemSelectAll) {
                final View selectAllActionView = menuItemSelectAll.getActionView();
                if(null != selectAllActionView) {
                    final TextView textView = selectAllActionView.findViewById(R.id.sd);
                    if(null != textView) {
                        // The label switches when every cursor row is checked, for example 10 of
                        // 10, and shows the other text otherwise.
                        boolean selectAll = mAdapter != null && mAdapter.mCursorCount == mAdapter.getCheckedItemCount();
                        textView.setText(selectAll ? R.string.u1 : R.string.qy);
                    }
                    selectAllActionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onActionItemClicked(mode, menuItemSelectAll);
                        }
                    });
                }
            }

            // Kept so that bar actions can end this action mode.
            mActionMode = mode;
            final FragmentActivity activity = getActivity();
            if(null != activity){
                final BaseActivity baseActivity = (BaseActivity) activity;
                // The status bar setup and the action-mode flag are applied only on the first
                // prepare of each action mode.
                if (!baseActivity.getActionMode()) {
                    baseActivity.setUpDefaultStatusBar();
                    baseActivity.setActionMode(true);
                }
            }

            final int mode_selected_count = mAdapter.getCheckedItemCount();
            final BaseActivity.State state = getDisplayState();
            final boolean isBrowseMode = state != null && state.action == BaseActivity.ACTION_BROWSE;
            final boolean isDeleteSupported = mDoc != null && mDoc.isDeleteSupported();
            final List<BottomBar.ButtonInfo> mButtonInfos = new ArrayList<>();
            // Outside browse mode an open button is offered; in browse mode a share button is
            // offered instead, enabled only when no checked document is a directory.
            if (!isBrowseMode) {
                final BottomBar.ButtonInfo open = new BottomBar.ButtonInfo(1,
                        4,
                        R.drawable.gx,
                        R.string.kw,
                        mode_selected_count != 0);
                mButtonInfos.add(open);
            }
            if (isBrowseMode) {
                boolean noDirectories = true;
                for (DocumentInfo file : mAdapter.getSelectedItemDocumentInfos()) {
                    if (file.isDirectory()) {
                        noDirectories = false;
                        break;
                    }
                }
                final BottomBar.ButtonInfo share = new BottomBar.ButtonInfo(8,
                        5,
                        R.drawable.ex,
                        R.string.l5,
                        noDirectories && mode_selected_count != 0);
                mButtonInfos.add(share);
            }

            // Delete needs browse mode, a non-empty selection and delete support on the current
            // document, not on each selected one.
            final BottomBar.ButtonInfo delete = new BottomBar.ButtonInfo(4,
                    3,
                    R.drawable.ef,
                    R.string.kr,
                    mode_selected_count != 0 && isBrowseMode && isDeleteSupported);
            mButtonInfos.add(delete);

            // Details is enabled only for exactly one checked row.
            final BottomBar.ButtonInfo details = new BottomBar.ButtonInfo(10,
                    7,
                    R.drawable.ej,
                    R.string.jd,
                    mode_selected_count == 1);
            mButtonInfos.add(details);

            final BottomBar.ButtonInfo copyTo = new BottomBar.ButtonInfo(14,
                    1,
                    R.drawable.ed,
                    R.string.el,
                    mode_selected_count != 0);
            mButtonInfos.add(copyTo);

            final BottomBar.ButtonInfo moveTo = new BottomBar.ButtonInfo(15,
                    2,
                    R.drawable.gu,
                    R.string.li,
                    mode_selected_count != 0);
            mButtonInfos.add(moveTo);

            // Buttons are ordered by weight, and the first four go on the bar. The rest go to the
            // overflow menu. Outside browse mode the weights are 1, 2, 3, 4 and 7, so the weight-7
            // details button lands in the menu. In browse mode the share button at 5 replaces the
            // weight-4 one, with the same result.
            Collections.sort(mButtonInfos, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return Integer.compare(((BottomBar.ButtonInfo) o1).weight, ((BottomBar.ButtonInfo) o2).weight);
                }
            });

            // Both modes build five buttons, so subList(0, 4) fills the bar and subList(4, 5) the
            // menu. Both are views of mButtonInfos, which is built anew on each prepare and not
            // changed afterwards.
            if (mButtonInfos.size() > 0) {
                if (mButtonInfos.size() <= 4) {
                    BottomBar.Configure configure = mBottomBar.getConfigure();
                    mBottomBar.mBarButtonInfos = mButtonInfos;
                    mBottomBar.mMenuButtonInfos = null;
                    configure.apply();
                } else {
                    List<BottomBar.ButtonInfo> barButtonInfos = mButtonInfos.subList(0, 4);
                    List<BottomBar.ButtonInfo> menuButtonInfos = mButtonInfos.subList(4, mButtonInfos.size());
                    BottomBar.Configure configure = mBottomBar.getConfigure();
                    mBottomBar.mBarButtonInfos = barButtonInfos;
                    mBottomBar.mMenuButtonInfos = menuButtonInfos;
                    configure.apply();
                }
                mBottomBar.setVisibility(View.VISIBLE);
            } else {
                mBottomBar.setVisibility(View.GONE);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Action-item taps share the handling of popup and watch menu clicks.
            return handleMenuAction(item);
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
                                              boolean checked) {
            // A row that isDocumentEnabled refuses is unchecked again right after being checked.
            if (checked) {
                final Cursor cursor = mAdapter.getItem(position);
                boolean selectable = false;
                if(null != cursor) {
                    final String docMimeType = DocumentInfo.getCursorString(cursor, "mime_type");
                    final int docFlags = DocumentInfo.getCursorInt(cursor, "flags");
                    selectable = isDocumentEnabled(docMimeType, docFlags);
                }

                if (!selectable) {
                    mAdapter.setSelected(position, false);
                }
            }

            final int checkedCount = mAdapter.getCheckedItemCount();
            // The title shows checked over total rows, for example "3/20".
            mode.setTitle(checkedCount + "/" +  mAdapter.mCursorCount);
            // Re-preparing rebuilds the bar. The count-based button states (any selection, exactly
            // one) change only between zero, one and two checked rows, so from three upward the
            // bar is left as it is.
            if(checkedCount < 3) {
                mode.invalidate();
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            final FragmentActivity activity = getActivity();
            if(null != activity) {
                final BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.setActionMode(false);
                baseActivity.setUpStatusBar();
            }
            if (mBottomBar != null) {
                mBottomBar.hide();
            }
            mAdapter.setEditMode(false);
            mMultiChoiceHelper.mMultiChoiceActive = false;
        }
    };

    /**
     * Handles select-range and select-all from the action mode, the popup and the watch menu;
     * every path returns false.
     */
    public final boolean handleMenuAction(final MenuItem item) {
        switch (item.getItemId()) {

            // Select range finds the lowest and highest checked positions and checks everything
            // between them; for example, checks at 2 and 7 check 2 through 7. It runs only when
            // the checked array holds more than one entry.
            case R.id.k5:
                ImageAndVideoAdapter adapter = mAdapter;
                SparseBooleanArray checkedArray = adapter.getCheckedItemPositions();
                int checkedCount = checkedArray.size();
                if (checkedCount > 1) {
                    int firstPost = -1;
                    int lastPost = -1;
                    for (int pos = 0; pos < checkedCount; pos++) {
                        // The array can hold false entries for unchecked positions, so only true
                        // values count toward the range.
                        if (checkedArray.valueAt(pos)) {
                            int post = checkedArray.keyAt(pos);
                            if (firstPost == -1 || firstPost > post) {
                                firstPost = post;
                            }
                            if (lastPost == -1 || lastPost < post) {
                                lastPost = post;
                            }
                        }
                    }
                    for (int i = firstPost; i <= lastPost; i++) {
                        adapter.setSelected(i, true);
                    }
                }
                break;
            case R.id.k4:
                // Select all works as a toggle: with fewer than all cursor rows checked it checks
                // every item, otherwise it clears them all; with no rows it does nothing.
                final int count = mAdapter.mCursorCount;
                if(count <= 0) {
                    return false;
                }

                if (mAdapter.getCheckedItemCount() < count) {
                    for (int i = 0, itemCount = mAdapter.getItemCount(); i < itemCount; i++) {
                        mAdapter.setSelected(i, true);
                    }
                } else {
                    for (int i = 0, itemCount = mAdapter.getItemCount(); i < itemCount; i++) {
                        mAdapter.setSelected(i, false);
                    }
                }
                // The options menu is rebuilt so its items reflect the new selection.
                getActivity().invalidateOptionsMenu();
                return false;
            default:
                return false;
        }
        return false;
    }

    /**
     * Inserts a bookmark row with the document's path and name. Only when the provider returns a
     * URI does it show a message and refresh the cached roots for the external storage authority.
     */
    public final void bookmarkDocument(DocumentInfo doc){
        ContentValues values = new ContentValues();
        values.put("path", doc.path);
        values.put("title", doc.displayName);
        values.put("root_id", doc.displayName);
        ContentResolver resolver = getActivity().getContentResolver();
        Uri uri = resolver.insert(ExplorerProvider.buildBookmark(), values);
        if(null != uri){
            Utils.showSnackBar(getActivity(), getString(R.string.bc));
            RootsCache.updateRoots(getActivity(), "dv.fileexplorer.filebrowser.filemanager.externalstorage.documents");
        }
        new Bundle();
        AnalyticsManager.logBookmarkEvent();
    }

    /**
     * Menu clicks that the multi-choice helper sends on watch builds; they are always reported as
     * unhandled.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        handleMenuAction(item);
        return false;
    }

    @Override
    public void onSaveInstanceStateHacked(BundleHacked outState) {
        final Parcelable container = mMultiChoiceHelper.onSaveInstanceState();
        outState.mObjectMap.put("key_adapter", container);
        super.onSaveInstanceStateHacked(outState);
    }

    /**
     * Background operation behind a non-cancelable progress dialog: id 9 backs up, and ids 4 and
     * 12 delete, optionally through the recycle bin. It must be built and executed on the main
     * thread, because the constructor creates a dialog and the Handler field binds to the creating
     * thread's looper.
     */
    public class OperationTask extends ManagedAsyncTask{
        public ArrayList<DocumentInfo> docs;
        public Dialog progressDialog;
        public int id;
        public boolean isRecycleBinNeeded;
        public Handler mHandler = new Handler();

        public OperationTask(ArrayList<DocumentInfo> docs, int id, boolean isRecycleBinNeeded) {
            super();
            this.docs = docs;
            this.id = id;
            this.isRecycleBinNeeded = isRecycleBinNeeded;
            DialogBuilder builder = new DialogBuilder(getActivity());
            builder.mCancelable = false;
            builder.mIndeterminate = true;
            // View state is saved now, so the reload after the operation can restore the scroll
            // position.
            saveDisplayState();
            switch (id){
                case 9:
                    builder.setMessage(R.string.qq);
                    break;
                case 4:
                    builder.setMessage(R.string.fb);
                    break;
                case 12:
                    builder.setMessage(R.string.fb);
                    break;
            }

            progressDialog = builder.create();
        }

        @Override
        public void onPostRun(Object result) {
            // The result is the flag returned by runInBackground: true means at least one document
            // failed.
            boolean isError = (boolean) result;
            // Once the activity is gone nothing is touched, not even the dialog.
            if(!Utils.isActivityAlive(getActivity())){
                return;
            }
            progressDialog.dismiss();
            if(isError){
                switch (id){
                    case 9:
                        // No error message is shown when the activity reports a SAF issue for the
                        // first document.
                        if(!((BaseActivity)getActivity()).isSAFIssue(docs.get(0).documentId)){
                            Utils.showError(getActivity(), R.string.qm);
                        }
                        break;
                    case 4:
                        if(!((BaseActivity)getActivity()).isSAFIssue(docs.get(0).documentId)) {
                            Utils.showError(getActivity(), R.string.t6);
                        }
                        break;
                }
            } else {
                // A successful backup shows a snackbar whose action opens the app-backup root.
                if(id == 9) {
                    final FragmentActivity activity = getActivity();
                    if(null == activity) return;
                    Utils.showSnackBar(activity,
                            getString(R.string.b5),
                            Snackbar.LENGTH_LONG,
                            getString(R.string.uj),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    final FragmentActivity activity = getActivity();
                                    if (null == activity) return;
                                    DocumentsActivity am = (DocumentsActivity) activity;
                                    am.onRootPicked(am.getAppsBackupRoot(), true);
                                }
                            });
                }
                // After success the list reloads 200 ms later; after 700 ms the interstitial is
                // shown if it has loaded, and the next one is requested.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reload();
                    }
                }, 200);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(null != getActivity() && !getActivity().isFinishing()) {
                            AdController.getInstance().showInterstitialAdIfLoaded(getContext(), "I_Operation");
                            //Re-Initialize AD
                            AdController.getInstance().loadInterstitialAd(getContext(), "I_Operation");
                        }
                    }
                }, 700);
            }
        }

        @Override
        public void onPreRun() {
            progressDialog.show();
        }

        @Override
        public Object runInBackground(Object[] params) {
            boolean isError = false;
            switch (id){
                case 9:
                    isError = backupDoc(docs, mTaskId);
                    new Bundle().putInt(AnalyticsManager.FILE_COUNT, docs.size());
                    break;
                case 4:
                    isError = deleteDocuments(docs, isRecycleBinNeeded);
                    break;
                case 12:
                    isError = deleteDocuments(docs, isRecycleBinNeeded);
                    break;
            }

            return isError;
        }
    }

    /**
     * Copies each document into the "AppBackup" document of the external storage provider and
     * returns true if any copy failed. Documents without copy support are skipped and count as
     * failures. Without an activity it returns false.
     */
    private boolean backupDoc(List<DocumentInfo> docs, String taskId) {
        final Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        final ContentResolver resolver = activity.getContentResolver();
        boolean hadTrouble = false;

        for (DocumentInfo doc : docs) {
            if (!doc.isCopySupported()) {
                Log.w("Documents", "Skipping " + doc);
                hadTrouble = true;
                continue;
            }
            try {
                Uri uri = DocumentsContract.buildDocumentUri("dv.fileexplorer.filebrowser.filemanager.externalstorage.documents",
                        "AppBackup");
                // A null result from copyDocument counts as a failure, and the or keeps any
                // earlier failure set.
                hadTrouble = DocumentsContract.copyDocument(resolver, doc.derivedUri, uri, taskId) == null || hadTrouble;
            } catch (Exception e) {
                Log.w("Documents", "Failed to save " + doc);
                hadTrouble = true;
            }

        }

        return hadTrouble;
    }


    /**
     * Deletes each document and returns true if any deletion failed. A directory is not deleted
     * itself: its provider's child listing is read, and each child is deleted.
     */
    private boolean deleteDocuments(List<DocumentInfo> docs, boolean isRecycleBinNeeded) {
        final Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        final ContentResolver resolver = activity.getContentResolver();
        boolean hadTrouble = false;
        // One timestamp string per run, passed to every recycle-bin move made in that run.
        final String appDir = String.valueOf(System.currentTimeMillis());
        for (DocumentInfo doc : docs) {
            if (!doc.isDeleteSupported()) {
                hadTrouble = true;
                continue;
            }

            if(doc.isDirectory()){
                Uri uri = DocumentsContract.buildChildDocumentsUri(doc.authority, doc.documentId);
                ContentProviderClient client = null;
                Cursor cursor = null;
                try {
                    client = DocumentsApplication.acquireUnstableProviderOrThrow(
                            resolver, uri.getAuthority());
                    cursor = client.query(uri, null, null, null, null);
                } catch (Exception e) {
                    //not exist
                } finally {
                    if (client != null) {
                        try {
                            client.release();
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
                // childTrouble starts true, so an unreadable listing or an empty directory counts
                // as a failure; a listing with rows resets it, and any failed child sets it again.
                boolean childTrouble = true;
                if(null != cursor){
                    if(cursor.moveToFirst()) {
                        childTrouble = false;
                        do {
                            DocumentInfo child = DocumentInfo.fromCursor(cursor, doc.authority);
                            boolean isSuccess = deleteDocument(resolver, child, isRecycleBinNeeded, appDir);
                            childTrouble = childTrouble || !isSuccess;
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                hadTrouble = hadTrouble || childTrouble;
            } else {
                boolean isSuccess = deleteDocument(resolver, doc, isRecycleBinNeeded, appDir);
                // A later success keeps an earlier failure.
                hadTrouble = hadTrouble || !isSuccess;
            }

        }

        return hadTrouble;
    }

    /**
     * Returns true when deletion succeeded. With the recycle bin enabled, the file is first moved
     * there, and the document is then deleted through the provider; any exception gives false.
     */
    public final boolean deleteDocument(ContentResolver resolver, DocumentInfo doc, boolean isRecycleBinNeeded, String appDir) {
        boolean hadTrouble = false;
        try {
            if(isRecycleBinNeeded){
                EZFileUtils.moveFileToRecycleBin(getActivity(), doc, appDir);
            }
            if (!DocumentsContract.deleteDocument(resolver, doc.derivedUri)) {
                hadTrouble = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return !hadTrouble;
    }

    /**
     * Shows the delete confirmation and, on confirm, starts OperationTask with the given id; the
     * dialog's checkbox state becomes the recycle-bin flag. On media roots, each document's child
     * URI is resolved to a file and back to a document, and a document id starting with
     * "secondary" sets the flag passed to the dialog. Lookups that throw FileNotFoundException are
     * logged and skipped.
     */
    public final void deleteFiles(final ArrayList<DocumentInfo> docs, final int id) {
        final Activity activity = getActivity();
        if(activity == null) return;
        boolean hasEzFolder = false;
        if(RootInfo.isMedia(mRoot)){
            for (DocumentInfo doc : docs) {
                Uri uri = DocumentsContract.buildChildDocumentsUri(doc.authority, doc.documentId);
                try {
                    DocumentInfo fromUri = DocumentInfo.fromUri(activity.getContentResolver(), uri);
                    File file = new File(fromUri.path);
                    DocumentInfo ezDocumentInfo = DocumentInfo.fromFile(activity, activity.getContentResolver(), file);
                    if (ezDocumentInfo != null && ezDocumentInfo.documentId.startsWith("secondary")) {
                        hasEzFolder = true;
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

            }
        }
        final DeleteConfirmDialogBuilder builder = new DeleteConfirmDialogBuilder(getActivity(), docs, false, mRoot.isRecycleBin(), hasEzFolder);
        builder.mCancelable = false;
        builder.setPositiveButton(R.string.nb, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                new OperationTask(docs, id, builder.getCheckboxState()).execute();
            }
        });
        builder.setNegativeButton(R.string.bs, null);
        builder.showDialog();
    }

    /**
     * Stops any thumbnail load bound to the row's icon view.
     */
    public final void cancelThumbnailTask(View view) {
        final ImageView icon = view.findViewById(R.id.hb);
        if (icon != null) {
            mIconHelper.stopLoading(icon);
        }
    }

    /**
     * The folder-size task is kept in the text view's tag; it is preempted and the tag cleared, so
     * the view no longer refers to it.
     */
    public final void cancelFolderSizeTask(View view){
        final TextView text = view.findViewById(R.id.or);
        if (text != null) {
            final FolderSizeAsyncTask task = (FolderSizeAsyncTask) text.getTag();
            if (task != null) {
                task.preempt();
                text.setTag(null);
            }
        }
    }

    /**
     * Takes the same confirm-then-delete path as deleteDocument; the id is carried through to
     * OperationTask.
     */
    public final void stopDocument(ArrayList<DocumentInfo> docs, final int id) {
        Bundle args = new Bundle();
        args.putInt(AnalyticsManager.FILE_COUNT, docs.size());
        deleteFiles(docs, id);
    }

    /**
     * Entry point for the delete action; the confirmation dialog in deleteFiles comes before any
     * deletion.
     */
    public final void deleteDocument(ArrayList<DocumentInfo> docs, final int id) {
        Bundle args = new Bundle();
        args.putInt(AnalyticsManager.FILE_COUNT, docs.size());
        deleteFiles(docs, id);
    }

}
