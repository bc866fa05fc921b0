/*
 * Keeps the browsing position in three parts: mState, mRoot and mStack. onSaveInstanceState stores
 * them, and onCreate restores them before it decides whether to pick a root, so a recreated screen
 * returns to the same folder. Picking a root resets the stack to that root's document, entering a
 * folder pushes onto it, and back pops. Every change runs onCurrentDirectoryChanged, which swaps
 * in the gallery or the list fragment and refreshes the title and menu. A file without a local
 * path runs DownloadTask. Its byte counts flow through TransferProgressCallBack and
 * DownloadListener into a progress dialog, and that dialog's cancel button reaches the task
 * through mDownloadTask. MoveTask works on the executor for the target's authority, then reloads
 * the view and schedules an interstitial, while a broadcast receiver tracks the local FTP server
 * so the menu offers start or stop.
 */
package dev.seltadex.apps.anexplorer;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.ad.AdController;
import com.welvelix.common.appupdate.UpdateController;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;

import dev.seltadex.apps.anexplorer.common.CancelOperation;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.ProgressCallBack;
import dev.seltadex.apps.anexplorer.common.ProgressDialogListenerAdapter;
import dev.seltadex.apps.anexplorer.common.RootsCommonFragment;
import dev.seltadex.apps.anexplorer.fragment.CreateConnectionFragment;
import dev.seltadex.apps.anexplorer.fragment.DirectoryFragment;
import dev.seltadex.apps.anexplorer.fragment.ImageAndVideoFragment;
import dev.seltadex.apps.anexplorer.fragment.MoveFragment;
import dev.seltadex.apps.anexplorer.fragment.ScanLocalNetworkDialogFragment;
import dev.seltadex.apps.anexplorer.misc.AsyncTask;
import dev.seltadex.apps.anexplorer.misc.EZFileUtils;
import dev.seltadex.apps.anexplorer.misc.MimePredicate;
import dev.seltadex.apps.anexplorer.misc.ProviderExecutor;
import dev.seltadex.apps.anexplorer.misc.SAFManager;
import dev.seltadex.apps.anexplorer.misc.Utils;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentStack;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.RootInfo;
import dev.seltadex.apps.anexplorer.provider.NetworkStorageProvider;
import dev.seltadex.apps.anexplorer.service.NetworkServerService;
import dev.seltadex.apps.anexplorer.setting.SettingsActivity;
import dev.seltadex.apps.anexplorer.ui.DrawerLayoutHelper;
import dev.seltadex.apps.anexplorer.ui.EzRateStarsDialogFragment;
import dev.seltadex.apps.anexplorer.ui.SortByDialogFragment;
import dev.seltadex.apps.anexplorer.ui.dev.DeveloperActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * The launcher: the roots drawer beside the folder being browsed, which starts at the primary
 * storage. Opening a folder goes into it and back goes up; a file opens in the image viewer, in
 * the archive extractor, or in another app.
 * Its start runs the daily update check; its menu also leads to the privacy policy, the rating
 * and the developer screen.
 */
public class DocumentsActivity extends BaseActivity {
    /**
     * Bundle keys that onSaveInstanceState writes and onCreate reads back. Both sides must use the
     * same three keys.
     */
    public static final String KEY_STATE = "state";
    public static final String KEY_ROOT = "root";
    public static final String KEY_STACK = "stack";

    /**
     * Set in onCreate, either restored or built by buildDefaultState. The menu handlers and the
     * sort listener read it afterwards.
     */
    public State mState;
    /**
     * Null on a first start until a root is picked. updateTitle reads mRoot.title whenever the
     * stack is at most one deep, so it needs a root by then.
     */
    public RootInfo mRoot;
    /**
     * Holds the folders from the root's document down to the one shown, with the shown folder on
     * top.
     */
    public DocumentStack mStack = new DocumentStack();
    /**
     * Holds the download started last, so the progress dialog's cancel button can reach it.
     */
    public DownloadTask mDownloadTask;
    /**
     * Reset to false each time a root is picked, so the flag covers only the current root.
     */
    public boolean mSAFPermissionRequested;
    public boolean mActionMode;
    public boolean mInfoDrawerOpen;

    public DrawerLayoutHelper mDrawerLayoutHelper;
    public View mRootsDrawer;
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * Bound to the looper of the thread that constructs the activity, which for an Activity is the
     * main thread. Work posted by refresh and by MoveTask therefore runs on the main thread.
     */
    public final Handler mHandler = new Handler();
    /** The root that the local FTP server shares, while it runs. */
    public RootInfo mFtpServerRoot;
    public final BroadcastReceiver mFtpServerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the started one, including the stopped one, clears the root,
            // and the menu then offers start again.
            mFtpServerRoot = NetworkServerService.ACTION_FTPSERVER_STARTED.equals(intent.getAction())
                    ? intent.getParcelableExtra("root") : null;
            Utils.showSnackBar(DocumentsActivity.this, mFtpServerRoot != null
                    ? getString(R.string.net_ftp_server_started, mFtpServerRoot.title, mFtpServerRoot.summary)
                    : getString(R.string.net_ftp_server_stopped));
            // The menu is rebuilt so its last item reads start or stop according to
            // mFtpServerRoot.
            invalidateOptionsMenu();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_activity);
        // Loads the exit interstitial early, so it may be ready by the time back leaves the app.
        AdController.getInstance().loadInterstitialAd(this, "I_AppExit");
        UpdateController.getInstance().checkDaily(this);
        final Toolbar toolbar = findViewById(R.id.launch_toolbar);
        setSupportActionBar(toolbar);

        final DrawerLayout drawerLayout = findViewById(R.id.launch_drawer);
        mDrawerLayoutHelper = new DrawerLayoutHelper(drawerLayout);
        mRootsDrawer = findViewById(R.id.e1);
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.launch_drawer_open, R.string.launch_drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();

        // Restored values win, and only a first start builds the default state. On a first start
        // mRoot stays null, and that choice drives the branch at the end of this method.
        if (savedInstanceState != null) {
            mState = savedInstanceState.getParcelable(KEY_STATE);
            mRoot = savedInstanceState.getParcelable(KEY_ROOT);
            mStack = savedInstanceState.getParcelable(KEY_STACK);
        } else {
            mState = buildDefaultState();
        }
        // Needs no browsing state; the color comes from the settings.
        setUpStatusBar();

        RootsCommonFragment.show(getSupportFragmentManager(), null);
        final IntentFilter filter = new IntentFilter(NetworkServerService.ACTION_FTPSERVER_STARTED);
        filter.addAction(NetworkServerService.ACTION_FTPSERVER_STOPPED);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(mFtpServerReceiver, filter);
        // A restored root is not picked again, because picking would clear the restored stack and
        // folder states; only the title is set. A first start opens the primary root.
        if (mRoot == null) {
            onRootPicked(DocumentsApplication.getRootsCache().getPrimaryRoot(), false);
        } else {
            updateTitle();
        }
    }

    /**
     * Browsing: every type of document, hidden files left out.
     */
    public static State buildDefaultState() {
        // showThumbnail keeps its default of true, and both sort orders keep 0.
        final State state = new State();
        state.action = ACTION_BROWSE;
        state.acceptMimes = new String[]{"*/*"};
        return state;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those onCreate reads. Anything missing here comes back null after
        // recreation.
        outState.putParcelable(KEY_STATE, mState);
        outState.putParcelable(KEY_ROOT, mRoot);
        outState.putParcelable(KEY_STACK, mStack);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mFtpServerReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.launch_documents, menu);
        // The connection items appear only for a connections root. invalidateOptionsMenu on each
        // folder change rebuilds them when the root changes.
        if (mRoot != null && mRoot.isConnections()) {
            menu.add(Menu.NONE, R.id.net_menu_add_connection, Menu.NONE, R.string.net_add_connection);
            menu.add(Menu.NONE, R.id.net_menu_scan, Menu.NONE, R.string.net_scan_network);
        }
        // Added for every root, and its text flips with mFtpServerRoot.
        menu.add(Menu.NONE, R.id.net_menu_ftp_server, Menu.NONE,
                mFtpServerRoot == null ? R.string.net_ftp_server_start : R.string.net_ftp_server_stop);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Mode 2 is grid and 1 is list, stored per root. Only the item that switches to the other
        // mode stays visible.
        final boolean grid = FEUtil.getUserMode(this, mRoot) == 2;
        menu.findItem(R.id.launch_menu_grid).setVisible(!grid);
        menu.findItem(R.id.launch_menu_list).setVisible(grid);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.launch_menu_sort) {
            final SortByDialogFragment dialog = new SortByDialogFragment();
            final Bundle args = new Bundle();
            // The dialog opens on the order in force, derivedSortOrder, while SortByListener
            // stores the choice as userSortOrder.
            args.putInt("state", mState.derivedSortOrder);
            dialog.setArguments(args);
            dialog.mListener = new SortByListener(this);
            dialog.show(getSupportFragmentManager(), "SortByDialogFragment");
            return true;
        } else if (id == R.id.launch_menu_grid || id == R.id.launch_menu_list) {
            // Redrawing the current folder makes the fragment pick up the new mode.
            FEUtil.setUserMode(this, id == R.id.launch_menu_grid ? 2 : 1, mRoot);
            onCurrentDirectoryChanged();
            return true;
        } else if (id == R.id.net_menu_add_connection) {
            new CreateConnectionFragment().show(getSupportFragmentManager(), "create_connection");
            return true;
        } else if (id == R.id.net_menu_scan) {
            new ScanLocalNetworkDialogFragment().show(getSupportFragmentManager(), "scan_local_network");
            return true;
        } else if (id == R.id.net_menu_ftp_server) {
            // Shares the storage being browsed, or the primary one
            if (mFtpServerRoot != null) {
                NetworkServerService.stop(this);
            } else {
                // A null mRoot, or one whose path is null, gives way to the primary root.
                NetworkServerService.start(this, mRoot != null && mRoot.path != null
                        ? mRoot : DocumentsApplication.getRootsCache().getPrimaryRoot());
            }
            return true;
        } else if (id == R.id.launch_menu_privacy_policy) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));
            return true;
        } else if (id == R.id.launch_menu_rate) {
            new EzRateStarsDialogFragment().show(getSupportFragmentManager(), "EzRateStarsDialogFragment");
            return true;
        } else if (id == R.id.launch_menu_developer) {
            startActivity(new Intent(this, DeveloperActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then climbs one folder, and leaves only from the root's
        // own document.
        if (mDrawerLayoutHelper.isDrawerOpen(mRootsDrawer)) {
            mDrawerLayoutHelper.closeDrawer(mRootsDrawer, true);
        } else if (mStack.size() > 1) {
            // Here the stack holds at least 2, so popping leaves the parent. For example, a depth
            // of 3 becomes 2 and the second folder is shown.
            mStack.pop();
            onCurrentDirectoryChanged();
        } else {
            // Leaving goes through ExitingActivity, which shows "I_AppExit" when it is loaded.
            ExitingActivity.start(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The volume the user granted stays writable for the app.
        if (requestCode == SAFManager.ADD_STORAGE_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Reloads at once so the newly writable storage shows.
            refresh(0);
        }
    }

    /**
     * Shows the root document of the root; closing the drawer when asked.
     */
    public void onRootPicked(RootInfo root, boolean closeDrawer) {
        // A null root changes nothing, and the current root and stack stay as they are.
        if (root == null) {
            return;
        }
        mRoot = root;
        // Clearing the stack and the saved folder states first keeps the old root's folders and
        // scroll states out of the new root.
        mStack.clear();
        mState.dirState.clear();
        mSAFPermissionRequested = false;
        // If the root document cannot be read, the method returns with mRoot already replaced and
        // the stack empty, and no fragment is swapped.
        try {
            mStack.push(DocumentInfo.fromUri(getContentResolver(),
                    DocumentsContract.buildDocumentUri(root.authority, root.documentId)));
        } catch (FileNotFoundException e) {
            Utils.showError(this, R.string.ot);
            return;
        }
        onCurrentDirectoryChanged();
        if (closeDrawer) {
            mDrawerLayoutHelper.closeDrawer(mRootsDrawer, true);
        }
    }

    public RootInfo getAppsBackupRoot() {
        return DocumentsApplication.getRootsCache().getAppsBackupRoot();
    }

    /**
     * Shows the folder on top of the stack: the gallery for a media root, the list otherwise.
     */
    public void onCurrentDirectoryChanged() {
        // Nothing is shown when there is no current folder.
        final DocumentInfo cwd = mStack.peek();
        if (cwd == null) {
            return;
        }
        // The root alone decides the view; the folder's own type plays no part.
        if (RootInfo.isMedia(mRoot)) {
            ImageAndVideoFragment.showNormal(getSupportFragmentManager(), mRoot, cwd, 0);
        } else {
            DirectoryFragment.show(getSupportFragmentManager(), mRoot, cwd, 0);
        }
        // The title and menu follow every folder change, because both depend on the stack depth
        // and the root.
        updateTitle();
        invalidateOptionsMenu();
    }

    public final void updateTitle() {
        final DocumentInfo cwd = mStack.peek();
        // At the root's own document the root title is shown; deeper down, the folder's name. For
        // example, a depth of 3 shows the third folder's displayName.
        setTitle(mStack.size() > 1 && cwd != null ? cwd.displayName : mRoot.title);
    }

    /**
     * Lists the current folder again after the delay.
     */
    public void refresh(long delayMillis) {
        // The fragment is looked up when the delay ends, not now, so the view current at that
        // moment reloads. Even with 0 the reload runs after the current message.
        mHandler.postDelayed(() -> {
            final Fragment fragment = DirectoryFragment.get(getSupportFragmentManager());
            // The result is tested against both view types, since either one may be the current
            // fragment.
            if (fragment instanceof DirectoryFragment) {
                ((DirectoryFragment) fragment).reload();
            } else if (fragment instanceof ImageAndVideoFragment) {
                ((ImageAndVideoFragment) fragment).reload();
            }
        }, delayMillis);
    }

    @Override
    public State getDisplayState() {
        return mState;
    }

    /**
     * A folder is entered. A file of this device opens: an image in the image viewer, an archive
     * in the extractor, anything else in the app the system offers; a remote file is downloaded
     * to the Download folder first.
     */
    @Override
    public void onDocumentPicked(DocumentInfo doc) {
        // Folders are entered and never reach the file branches below.
        if (doc.isDirectory()) {
            mStack.push(doc);
            onCurrentDirectoryChanged();
            return;
        }
        // A null path means there is no local file. The copy DownloadTask makes comes back to this
        // method through DownloadListener, this time as a local file.
        if (doc.path == null) {
            mDownloadTask = new DownloadTask(doc, new DownloadListener(this));
            // Runs on the executor that ProviderExecutor returns for the document's authority.
            mDownloadTask.executeOnExecutor(ProviderExecutor.forAuthority(doc.authority));
            return;
        }
        final Intent intent;
        // Tested in order: an image never reaches the archive test, and only what matches neither
        // goes to any app that can view it.
        if (MimePredicate.mimeMatches("image/*", doc.mimeType)) {
            intent = new Intent(this, ImageBrowserActivity.class);
            // The image viewer gets a file URI built from the path, plus the root and
            // derivedSortOrder; the other branches pass derivedUri.
            intent.setData(Uri.fromFile(new File(doc.path)));
            final Bundle args = new Bundle();
            args.putParcelable("intent_key_root", mRoot);
            intent.putExtra("intent_key_bundle", args);
            intent.putExtra("intent_key_sort_order", mState.derivedSortOrder);
        } else if (MimePredicate.mimeMatches(MimePredicate.COMPRESSED_MIMES, doc.mimeType)) {
            intent = new Intent(this, UncompressActivity.class);
            intent.setData(doc.derivedUri);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(doc.derivedUri, doc.mimeType);
            // Grants the receiving app read access to derivedUri for this intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.launch_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies, or with deleteAfter moves, the documents into the folder.
     */
    public void onMoveRequested(ArrayList<DocumentInfo> docs, DocumentInfo toDoc, boolean deleteAfter) {
        // Runs on the executor for the target folder's authority, not the sources' authority.
        new MoveTask(this, docs, toDoc, deleteAfter).executeOnExecutor(ProviderExecutor.forAuthority(toDoc.authority));
    }

    public DocumentInfo getCurrentDirectory() {
        return mStack.peek();
    }

    @Override
    public void onStateChanged() {
        invalidateOptionsMenu();
    }

    @Override
    public void setInfoDrawerOpen(boolean open) {
        mInfoDrawerOpen = open;
    }

    @Override
    public boolean isShowAsDialog() {
        return false;
    }

    @Override
    public boolean getActionMode() {
        return mActionMode;
    }

    @Override
    public void setActionMode(boolean actionMode) {
        mActionMode = actionMode;
    }

    @Override
    public void updateActionItems(RecyclerView recyclerView) {
        invalidateOptionsMenu();
    }

    /**
     * The neutral status bar of the action mode.
     */
    @Override
    public void setUpDefaultStatusBar() {
        getWindow().setStatusBarColor(Utils.getStatusBarColor(0xFF616161));
    }

    @Override
    public void setUpStatusBar() {
        getWindow().setStatusBarColor(Utils.getStatusBarColor(SettingsActivity.getPrimaryColor()));
    }

    /**
     * A document of a memory card that the app may not write yet: the user is told to grant it.
     */
    @Override
    public boolean isSAFIssue(String documentId) {
        // The error shows as a side effect, so callers only need to stop when true comes back.
        final boolean issue = DocumentsApplication.getSAFManager(this).needToRequestWritePermission(documentId);
        if (issue) {
            Utils.showError(this, R.string.launch_saf_issue);
        }
        return issue;
    }

    public boolean getSAFPermissionRequested() {
        return mSAFPermissionRequested;
    }

    public void setSAFPermissionRequested(boolean requested) {
        mSAFPermissionRequested = requested;
    }

    /**
     * Copies a document that has no file on this device into the Download folder of the primary
     * storage, reporting the bytes copied; the listener shows the progress and opens the copy.
     */
    public class DownloadTask extends AsyncTask<Void, DownloadTask.ProgressResult, File> {
        public final DocumentInfo mDoc;
        public final DownloadListener mListener;
        public long mTotalBytes;

        public class ProgressResult {
            public final long count;
            public final long total;

            public ProgressResult(long count, long total) {
                this.count = count;
                this.total = total;
            }
        }

        public DownloadTask(DocumentInfo doc, DownloadListener listener) {
            mDoc = doc;
            mListener = listener;
            // A negative size becomes 0; for example, -1 gives mTotalBytes 0, which the dialog
            // then takes as its max.
            mTotalBytes = Math.max(0, doc.size);
        }

        @Override
        protected void onPreExecute() {
            // Opens the progress dialog before any bytes are copied.
            mListener.onDownloadStart(this);
        }

        @Override
        protected File doInBackground(Void... params) {
            final ProgressCallBack callBack = new DownloadTask.TransferProgressCallBack(this);
            // The target is always the Download folder of the primary storage. Whether mkdirs
            // creates it or it already exists, the code goes on to open the file.
            final File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
            folder.mkdirs();
            final File target = EZFileUtils.getNewNameIfExists(new File(folder, mDoc.displayName));
            // try-with-resources closes both streams on every exit from the block, including break
            // and exceptions.
            try (InputStream in = NetworkStorageProvider.openInputStream(DocumentsActivity.this, mDoc.derivedUri);
                 OutputStream out = new FileOutputStream(target)) {
                final byte[] buffer = new byte[8192];
                long count = 0;
                int read;
                // Cancellation is checked before each write, so at most one extra chunk is read
                // after a cancel. Each chunk reports the running total; a 20000 byte file reports
                // 8192, 16384, then 20000.
                while ((read = in.read(buffer)) != -1) {
                    if (callBack.isCancelled()) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    count += read;
                    callBack.onProgress(count);
                }
            } catch (Exception e) {
                // Any failure, including a failure to open either stream, deletes the partial file
                // and yields null.
                target.delete();
                return null;
            }
            // A break caused by cancelling leaves a partial copy, so the copy is deleted and null
            // comes back, the same result as a failure.
            if (callBack.isCancelled()) {
                target.delete();
                return null;
            }
            return target;
        }

        @Override
        protected void onProgressUpdate(ProgressResult... values) {
            // Several reports may arrive at once, and only the newest is shown.
            mListener.onDownloadProgress(values[values.length - 1]);
        }

        @Override
        protected void onPostExecute(File file) {
            // Passes null after a failure or cancel, and the file otherwise.
            mListener.onDownloadDone(file);
        }

        /**
         * Adapts the task to the ProgressCallBack that the copy loop talks to.
         */
        public static class TransferProgressCallBack implements ProgressCallBack {
            public final DocumentsActivity.DownloadTask mTask;

            public TransferProgressCallBack(DocumentsActivity.DownloadTask downloadTask) {
                mTask = downloadTask;
            }

            @Override
            public boolean isCancelled() {
                // Lets the transfer loop stop once the task has been cancelled.
                return mTask.isCancelled();
            }

            @Override
            public void onProgress(long count) {
                // Each byte count is paired with the task's total so progress can be shown as a fraction.
                // publishProgress hands it to the main thread.
                mTask.publishProgress(new DocumentsActivity.DownloadTask.ProgressResult[]{
                        mTask.new ProgressResult(count, mTask.mTotalBytes)});
            }
        }
    }

    /**
     * Copies or moves documents into a folder, then lists the folder again and, after a short
     * while, offers the operation's interstitial.
     */
    public static class MoveTask extends AsyncTask<Void, Void, Boolean> {
        public final DocumentsActivity mActivity;
        public final ArrayList<DocumentInfo> mDocs;
        public final DocumentInfo mToDoc;
        public final boolean mDeleteAfter;
        /**
         * One id per task, passed to every copy or move call and removed from CancelOperation once
         * the loop ends.
         */
        public final String mTaskId = UUID.randomUUID().toString();

        public MoveTask(DocumentsActivity activity, ArrayList<DocumentInfo> docs, DocumentInfo toDoc, boolean deleteAfter) {
            mActivity = activity;
            mDocs = docs;
            mToDoc = toDoc;
            mDeleteAfter = deleteAfter;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final ContentResolver resolver = mActivity.getContentResolver();
            boolean hadTrouble = false;
            // Every document is tried even after one fails. The result is true if any call
            // returned null or threw; for example, three documents with the second failing give
            // true.
            for (DocumentInfo doc : mDocs) {
                try {
                    final Uri result = mDeleteAfter
                            ? DocumentsContract.moveDocument(resolver, doc.derivedUri, null, mToDoc.derivedUri, mTaskId)
                            : DocumentsContract.copyDocument(resolver, doc.derivedUri, mToDoc.derivedUri, mTaskId);
                    hadTrouble |= result == null;
                } catch (Exception e) {
                    hadTrouble = true;
                }
            }
            // Runs whether or not any call failed, since exceptions are caught inside the loop.
            CancelOperation.removeCancelledTask(mTaskId);
            return hadTrouble;
        }

        @Override
        protected void onPostExecute(Boolean hadTrouble) {
            // A closing activity gets no message, no reload and no ad.
            if (mActivity.isFinishing()) {
                return;
            }
            if (hadTrouble) {
                // The message depends on both the outcome and whether this was a move or a copy.
                Utils.showError(mActivity, mDeleteAfter ? R.string.lf : R.string.ej);
            } else {
                Utils.showSnackBar(mActivity, mActivity.getString(mDeleteAfter ? R.string.lh : R.string.ek));
            }
            mActivity.refresh(0);
            // Posted 500 ms later on the activity's handler. The runnable checks isFinishing
            // again, because the activity may close in the meantime.
            mActivity.mHandler.postDelayed(new MoveTask.ShowAdRunnable(this), 500);
        }

        public static class ShowAdRunnable implements Runnable {
            public final DocumentsActivity.MoveTask mTask;

            public ShowAdRunnable(DocumentsActivity.MoveTask moveTask) {
                mTask = moveTask;
            }

            @Override
            public void run() {
                // Skip if the activity is closing. Otherwise show any ready ad, then load the next one for
                // a later operation.
                if (!mTask.mActivity.isFinishing()) {
                    AdController.getInstance().showInterstitialAdIfLoaded(mTask.mActivity, "I_Operation");
                    AdController.getInstance().loadInterstitialAd(mTask.mActivity, "I_Operation");
                }
            }
        }
    }

    /**
     * Handed to SortByDialogFragment so a chosen order reaches the shown views.
     */
    public static class SortByListener implements SortByDialogFragment.OnSortByListener {
        public final DocumentsActivity mActivity;

        public SortByListener(DocumentsActivity documentsActivity) {
            mActivity = documentsActivity;
        }

        @Override
        public void onSortBy(int sortBy) {
            // Store the new order in shared state before notifying, so each fragment reads it when it
            // refreshes.
            mActivity.mState.userSortOrder = sortBy;
            Fragment currentDirectory = DirectoryFragment.get(mActivity.getSupportFragmentManager());
            // get may return null or another fragment type, and instanceof skips both. Either view,
            // both or neither may be present, so each is checked on its own.
            if (currentDirectory instanceof DirectoryFragment) {
                ((DirectoryFragment) currentDirectory).onUserSortOrderChanged();
            }
            Fragment currentImageAndVideoFragment = ImageAndVideoFragment.get(mActivity.getSupportFragmentManager());
            if (currentImageAndVideoFragment instanceof ImageAndVideoFragment) {
                ((ImageAndVideoFragment) currentImageAndVideoFragment).onUserSortOrderChanged();
            }
        }
    }

    /**
     * Shows a download's progress in a dialog whose cancel button stops it, and opens the downloaded
     * copy unless the user cancelled.
     */
    public static class DownloadListener {
        /**
         * The tag under which the progress dialog is shown, and under which later updates and the
         * dismissal look it up.
         */
        public static final String TAG_PROGRESS = "DownloadProgressDialogFragment";

        public final DocumentsActivity mActivity;
        /**
         * Set by the cancel button, cleared at each start, and read when the download ends.
         */
        public boolean mIsCancelled;

        public DownloadListener(DocumentsActivity activity) {
            mActivity = activity;
        }

        public void onDownloadStart(DocumentsActivity.DownloadTask task) {
            // Cleared so that a cancel from an earlier download does not hide this download's
            // result.
            mIsCancelled = false;
            final ProgressDialogFragment.Parameter parameter = new ProgressDialogFragment.Parameter();
            parameter.message = mActivity.getString(R.string.launch_downloading);
            parameter.cancelable = true;
            // The bar's max starts at the document size, and each progress report replaces it with
            // that report's total.
            parameter.max = task.mTotalBytes;
            final ProgressDialogFragment dialog = new ProgressDialogFragment();
            final Bundle args = new Bundle();
            args.putParcelable("parameter", parameter);
            dialog.setArguments(args);
            dialog.mProgressDialogListener = new DownloadListener.CancelListener(this);
            dialog.showSafely(mActivity, TAG_PROGRESS);
        }

        public void onDownloadProgress(DocumentsActivity.DownloadTask.ProgressResult result) {
            final Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(TAG_PROGRESS);
            // Updates are dropped while the dialog is missing or has no parameter yet.
            if (fragment instanceof ProgressDialogFragment && ((ProgressDialogFragment) fragment).mParameter != null) {
                final ProgressDialogFragment dialog = (ProgressDialogFragment) fragment;
                dialog.mParameter.progress = result.count;
                dialog.mParameter.max = result.total;
                dialog.refreshProgressValue();
            }
        }

        /**
         * The dialog is dismissed before any outcome is checked, so it closes on success, failure
         * and cancel alike.
         */
        public void onDownloadDone(File file) {
            final Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(TAG_PROGRESS);
            if (fragment instanceof ProgressDialogFragment) {
                ((ProgressDialogFragment) fragment).dismissSafely(mActivity);
            }
            // A cancelled download ends quietly, with no toast and nothing opened.
            if (mIsCancelled || mActivity.isFinishing()) {
                return;
            }
            if (file == null) {
                Toast.makeText(mActivity, R.string.launch_download_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // The local copy goes back through onDocumentPicked and opens the same way as any
                // other file on the device.
                mActivity.onDocumentPicked(DocumentInfo.fromFile(mActivity, mActivity.getContentResolver(), file));
            } catch (FileNotFoundException e) {
                Toast.makeText(mActivity, R.string.launch_download_failed, Toast.LENGTH_SHORT).show();
            }
        }

        public static class CancelListener extends ProgressDialogListenerAdapter {
            public final DownloadListener mListener;

            public CancelListener(DownloadListener outer) {
                super();
                mListener = outer;
            }

            @Override
            public void onProgressCancelButtonClick(ProgressDialogFragment progressDialogFragment) {
                // Record that the user asked to cancel, then stop the download task; cancel(true) may
                // interrupt its running thread.
                mListener.mIsCancelled = true;
                // mDownloadTask is the task started last by onDocumentPicked; cancel(true) may
                // interrupt its thread.
                mListener.mActivity.mDownloadTask.cancel(true);
            }
        }
    }
}
