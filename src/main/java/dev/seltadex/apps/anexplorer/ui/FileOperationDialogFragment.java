/*
 * Lets the user pick a destination folder for an action on the selected documents, then runs that
 * action as a background task with a progress dialog. Navigation goes from a root list into folder
 * listings. A DocumentStack holds the opened folders, and mCurrentDocumentInfo is its top. Each
 * move calls restartLoader, whose callbacks fill DocumentsAdapter from a DirectoryLoader cursor;
 * RootAdapter takes over the list when back is pressed past a root. The OK button starts a
 * FileOperationTask whose listener drives the progress dialog, FileCopyEvent posts advance its
 * count, and the done callback shows the result and closes the picker.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.welvelix.common.AsyncTaskHighPriority;
import com.welvelix.common.ThLog;
import com.welvelix.common.ad.AdController;
import com.welvelix.common.ui.dialog.ProgressDialogFragment;
import com.welvelix.common.util.CommonUtils;

import dev.seltadex.apps.anexplorer.DocumentsActivity;
import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.common.CancelOperation;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.FileOperationTask;
import dev.seltadex.apps.anexplorer.common.ProgressDialogListenerAdapter;
import dev.seltadex.apps.anexplorer.directory.DividerItemDecoration;
import dev.seltadex.apps.anexplorer.event.CreateDirectoryEvent;
import dev.seltadex.apps.anexplorer.event.FileCopyEvent;
import dev.seltadex.apps.anexplorer.fragment.CommonCreateDirectoryFragment;
import dev.seltadex.apps.anexplorer.loader.DirectoryLoader;
import dev.seltadex.apps.anexplorer.misc.IconHelper;
import dev.seltadex.apps.anexplorer.misc.RootsCache;
import dev.seltadex.apps.anexplorer.misc.SAFManager;
import dev.seltadex.apps.anexplorer.model.DirectoryResult;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentStack;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;
import dev.seltadex.apps.anexplorer.model.RootInfo;
import dev.seltadex.apps.anexplorer.setting.SettingsActivity;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileOperationDialogFragment extends BaseFileOperationDialogFragment {
    public static final ThLog gDebug = ThLog.fromClass(FileOperationDialogFragment.class);

    /**
     * Operation code read from the "action" argument in onCreateView. It is passed to the base
     * class helpers that pick the title, progress message, toasts and task; 1 is used when the
     * argument is missing.
     */
    public int mAction = 1;

    public View mEmptyView;
    public View mVerticalLine;
    public RecyclerView mRecyclerView;
    public DocumentsAdapter mDocumentsAdapter;

    public DocumentInfo mCurrentDocumentInfo;
    public RootInfo mCurrentRootInfo;
    public ArrayList<DocumentInfo> mSelectedDocuments;
    /**
     * False while a directory load runs. Folder taps, root taps and the back image stay disabled
     * until onLoadFinished or onLoaderReset sets it again.
     */
    public boolean mIsClickable = true;
    /**
     * Set when no root was found. onResume and onDestroyView then skip loading and teardown,
     * because the views and stack were never built.
     */
    public boolean mInitFailed = false;
    /**
     * Opened folders with the root's top folder at the bottom. Its top is mCurrentDocumentInfo,
     * and when peek finds nothing the root list is shown.
     */
    public DocumentStack mDocumentStack;
    public RootAdapter mRootAdapter;
    public TextView mOkTextView;
    public ImageView mBackImageView;
    public ImageView mCrateFolderImageView;
    public TextView mShortPathTextView;
    /**
     * Filled lazily by getRootInfos; RootAdapter is given this same list instance.
     */
    public List<RootInfo> mRootInfos = new ArrayList<>();

    /**
     * Task started by the OK button. It is kept so that a new start or view teardown can detach
     * its listener and cancel it, and so that FileCopyEvent can advance its counters.
     */
    public FileOperationTask mFileOperationTask;

    /**
     * Packs the action and the selection into arguments so they survive fragment recreation;
     * onCreateView reads them back under the same keys.
     */
    public static FileOperationDialogFragment newInstance(int action,
                                                          @NonNull ArrayList<DocumentInfo> selectedDocuments){
        FileOperationDialogFragment fragment = new FileOperationDialogFragment();
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putParcelableArrayList("selected_document", selectedDocuments);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the list once: the primary root first, then every secondary root. While both are
     * missing the list stays empty, and the next call queries RootsCache again. Every call returns
     * the same list instance.
     */
    public final List<RootInfo> getRootInfos() {
        if (CommonUtils.isCollectionEmpty(mRootInfos)) {
            RootsCache roots = DocumentsApplication.getRootsCache();
            final RootInfo primaryRoot = roots.getPrimaryRoot();
            if (primaryRoot != null) {
                mRootInfos.add(primaryRoot);
            }

            final ArrayList<RootInfo> otherRoots = roots.getAllSecondaryRoot();
            if (!CommonUtils.isCollectionEmpty(otherRoots)) {
                mRootInfos.addAll(otherRoots);
            }
            return mRootInfos;
        } else {
            return mRootInfos;
        }
    }

    /**
     * Turns a root into a directory DocumentInfo whose URI points at the root's top document. The
     * path comes from mCurrentRootInfo rather than from the argument, so mCurrentRootInfo must
     * already be that root; both callers set it before calling.
     */
    public final DocumentInfo buildDocumentInfoForRootInfo(RootInfo rootInfo) {
        DocumentInfo documentInfo = new DocumentInfo();
        documentInfo.mimeType = "vnd.android.document/directory";
        documentInfo.documentId = rootInfo.documentId;
        documentInfo.authority = rootInfo.authority;
        documentInfo.path = mCurrentRootInfo.path;
        documentInfo.derivedUri = DocumentsContract.buildDocumentUri(
                documentInfo.authority, documentInfo.documentId);
        return documentInfo;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered from attach so events arrive at once. onCreateView registers again only when
        // an earlier onDestroyView removed the registration.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts loading the interstitial early, so it can be ready when onFileOperationTaskDone
        // shows it after a success.
        AdController.getInstance().loadInterstitialAd(getContext(), "I_Operation");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = View.inflate(getActivity(), R.layout.bi, container);

        List<RootInfo> rootInfos = getRootInfos();
        // The primary root comes first when it exists, so the picker opens there.
        mCurrentRootInfo = CommonUtils.isCollectionEmpty(rootInfos)? null: rootInfos.get(0);
        // should not null, but to check it
        if(mCurrentRootInfo == null){
            // Bail out before any view lookup. The lifecycle methods check mInitFailed so they do
            // not touch fields that were never set.
            mInitFailed = true;
            Crashlytics.logException(new IllegalStateException("Not get primary or secondary root info"));
            dismissSafely(getActivity());
            return root;
        }

        Bundle args = getArguments();
        mSelectedDocuments = args.getParcelableArrayList("selected_document");
        mAction = args.getInt("action", 1);

        mEmptyView = root.findViewById(R.id.ev);
        mVerticalLine = root.findViewById(R.id.tl);
        mBackImageView = root.findViewById(R.id.ho);
        mCrateFolderImageView = root.findViewById(R.id.hp);
        mShortPathTextView = root.findViewById(R.id.s4);
        // One shared listener handles back, create folder, OK and cancel, switching on the view
        // ID.
        mBackImageView.setOnClickListener(mOnClickListener);
        mCrateFolderImageView.setOnClickListener(mOnClickListener);

        mOkTextView = root.findViewById(R.id.si);
        mOkTextView.setTextColor(SettingsActivity.getAccentColor());
        mOkTextView.setOnClickListener(mOnClickListener);
        TextView cancel = root.findViewById(R.id.rv);
        cancel.setTextColor(SettingsActivity.getAccentColor());
        cancel.setOnClickListener(mOnClickListener);

        TextView title = root.findViewById(R.id.sz);
        title.setText(getTitle(mAction, getContext().getApplicationContext()));

        Context context = getContext().getApplicationContext();
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL_LIST);
        mRecyclerView = root.findViewById(R.id.n_);
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mDocumentsAdapter = new DocumentsAdapter(context);
        // This listener must be a FileOperationDocumentsListener, because swapResult casts it to
        // reach mEmptyView.
        mDocumentsAdapter.mDocumentsAdapterListener = new FileOperationDocumentsListener(this);
        mRecyclerView.setAdapter(mDocumentsAdapter);

        // The stack starts with the first root's top folder, so the first load in onResume lists
        // that folder.
        mDocumentStack = new DocumentStack();
        mCurrentDocumentInfo = buildDocumentInfoForRootInfo(mCurrentRootInfo);
        mDocumentStack.push(mCurrentDocumentInfo);

        // Covers a view recreated after onDestroyView unregistered while the fragment stayed
        // attached.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The picker is not kept across a pause; it is dismissed rather than restored.
        dismissSafely(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mInitFailed) {
            // Every resume reloads the current folder, and the first resume performs the initial
            // listing.
            restartLoader();
        }
    }

    @Override
    public void onDestroyView() {
        if (!mInitFailed) {
            EventBus.getDefault().unregister(this);
            // The listener is nulled first, so a finishing task cannot call back into a dialog
            // whose views are gone.
            if (mFileOperationTask != null) {
                mFileOperationTask.mFileOperationTaskListener = null;
                mFileOperationTask.cancel(true);
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Shows the current path and restarts loader 2 on the activity's LoaderManager, so a new
     * folder replaces the previous result instead of reusing it. onCreateLoader reads
     * mCurrentDocumentInfo and mCurrentRootInfo, so set them before calling. With no activity the
     * path text still changes but nothing loads.
     */
    public final void restartLoader() {
        if (mCurrentDocumentInfo != null) {
            mShortPathTextView.setText(mCurrentDocumentInfo.path);
        }
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        LoaderManager loaderManager = LoaderManager.getInstance(activity);
        loaderManager.restartLoader(2, null, mCallbacks);
    }

    public LoaderManager.LoaderCallbacks<DirectoryResult> mCallbacks
            = new LoaderManager.LoaderCallbacks<DirectoryResult>() {

        @Override
        public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
            // Blocks navigation until the listing arrives, so taps cannot push folders while a
            // load is still running.
            mIsClickable = false;
            mBackImageView.setClickable(mIsClickable);
            // Children of the current folder, addressed by its authority and document ID.
            Uri uri = DocumentsContract.buildChildDocumentsUri(
                    mCurrentDocumentInfo.authority, mCurrentDocumentInfo.documentId);
            return new DirectoryLoader(getContext(), 1, mCurrentRootInfo,
                    mCurrentDocumentInfo, uri);
        }

        @Override
        public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult data) {
            // Results can arrive after the fragment is removed; its views are then left alone.
            if (!isAdded()) return;

            // Restores the toolbar that showRoots hid.
            mCrateFolderImageView.setVisibility(View.VISIBLE);
            mBackImageView.setVisibility(View.VISIBLE);
            mShortPathTextView.setVisibility(View.VISIBLE);
            showOkButton();

            mDocumentsAdapter.swapResult(data);
            // Setting the adapter again replaces RootAdapter if the root list was showing.
            mRecyclerView.setAdapter(mDocumentsAdapter);

            mIsClickable = true;
            mBackImageView.setClickable(mIsClickable);
        }

        @Override
        public void onLoaderReset(Loader<DirectoryResult> loader) {
            // The cursor is dropped on reset so the adapter holds nothing the loader may close.
            mDocumentsAdapter.swapResult(null);
            mRecyclerView.setAdapter(mDocumentsAdapter);

            mIsClickable = true;
            mBackImageView.setClickable(mIsClickable);
        }
    };

    /**
     * A folder made through the create-folder dialog is opened at once: it becomes current, is
     * pushed onto the stack and is listed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateDirectoryEvent(CreateDirectoryEvent event){
        if (event.succeed) {
            mCurrentDocumentInfo = event.documentInfo;
            mDocumentStack.push(mCurrentDocumentInfo);
            restartLoader();
        } else {
            Toast.makeText(getContext(), R.string.eo, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileCopyEvent(FileCopyEvent event){
        if(mFileOperationTask != null){
            mFileOperationTask.mProcessedCount += 1L;
            FileOperationTask.FileOperationTaskListener listener = mFileOperationTask.mFileOperationTaskListener;
            if (listener != null) {
                listener.onUpdateProgress(mFileOperationTask.mProcessedCount, mFileOperationTask.mTotalFileCount);
            }
        }
    }

    public final View.OnClickListener mOnClickListener = view -> {
        switch (view.getId()) {
            // Back pops the current folder and lists the one below it. Popping the last folder, or
            // pressing back with an empty stack, shows the root list instead. With the stack
            // [root, A], back lists root; pressed again, it shows the roots.
            case R.id.ho:
                if(mDocumentStack.size() == 0){
                    showRoots();
                }else {
                    mDocumentStack.pop();
                    mCurrentDocumentInfo = mDocumentStack.peek();
                    if (mCurrentDocumentInfo == null) {
                        showRoots();
                    } else {
                        // Undoes the hiding done by showRoots before the listing returns.
                        mCrateFolderImageView.setVisibility(View.VISIBLE);
                        mBackImageView.setVisibility(View.VISIBLE);
                        mShortPathTextView.setVisibility(View.VISIBLE);
                        mOkTextView.setVisibility(View.VISIBLE);
                        mVerticalLine.setVisibility(View.VISIBLE);
                        restartLoader();
                    }
                }

                if (mCurrentDocumentInfo != null) {
                    mShortPathTextView.setText(mCurrentDocumentInfo.path);
                }
                break;
            case R.id.rv:
                dismissSafely(getActivity());
                break;
            case R.id.hp:
                // When shouldRequestSDCardPermission says so, the SAF permission request runs
                // instead. Otherwise the create dialog gets the current folder, and its result
                // comes back as a CreateDirectoryEvent.
                if (shouldRequestSDCardPermission(mCurrentDocumentInfo.documentId)) {
                    SAFManager.takeCardUriPermission(getActivity(), mCurrentRootInfo, mCurrentDocumentInfo);
                } else {
                    CommonCreateDirectoryFragment createDirectoryFragment = new CommonCreateDirectoryFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("current_document", mCurrentDocumentInfo);
                    createDirectoryFragment.setArguments(args);
                    createDirectoryFragment.showSafely(getActivity(), "CommonCreateDirectoryFragment");
                }
                break;
            case R.id.si:
                final Context context = getContext();
                if (context == null) {
                    return;
                }
                final Context appContext = context.getApplicationContext();
                // The destination must pass the permission check and have a non-empty path;
                // otherwise the operation is refused with a toast and a log line.
                if (shouldRequestSDCardPermission(mCurrentDocumentInfo.documentId)) {
                    SAFManager.takeCardUriPermission(getActivity(), mCurrentRootInfo, mCurrentDocumentInfo);
                    // No operation starts here; the picker closes after the permission request.
                    dismissSafely(getActivity());
                } else if (mCurrentDocumentInfo != null && !TextUtils.isEmpty(mCurrentDocumentInfo.path)) {
                    // Only one task runs from this picker. An earlier task is detached and
                    // cancelled before its replacement starts.
                    if (mFileOperationTask != null) {
                        mFileOperationTask.mFileOperationTaskListener = null;
                        mFileOperationTask.cancel(true);
                    }
                    mFileOperationTask = getFileOperationTask(mAction, mSelectedDocuments, mCurrentDocumentInfo, appContext);
                    mFileOperationTask.mFileOperationTaskListener = this.mFileOperationTaskListener;
                    AsyncTaskHighPriority.executeParallel(mFileOperationTask);
                } else {
                    Toast.makeText(getContext(), R.string.br, Toast.LENGTH_SHORT).show();
                    gDebug.e(mCurrentDocumentInfo == null
                            ? "Target documentInfo is null"
                            : "Target documentInfo path is null, documentId: " + mCurrentDocumentInfo.documentId
                            + ", uri: " + mCurrentDocumentInfo.derivedUri);
                }
                break;
        }
    };

    /**
     * Callbacks from the running task. They show, update and close the progress dialog tagged
     * "ProgressDialogFragment", and they remember whether the user cancelled so the final toast
     * can say so.
     */
    public final FileOperationTask.FileOperationTaskListener mFileOperationTaskListener = new FileOperationTask.FileOperationTaskListener() {
        private final ProgressDialogListenerAdapter mProgressDialogListenerAdapter = new ProgressDialogListenerAdapter() {
            // Cancel in the progress dialog marks the task ID through CancelOperation and sets
            // mIsCancelled. The done callback then shows the cancelled toast whatever the result.
            @Override
            public void onProgressCancelButtonClick(ProgressDialogFragment fragment) {
                mIsCancelled = true;
                CancelOperation.cancelTask(mTaskId);
            }
        };

        private boolean mIsCancelled = false;
        private String mTaskId;

        @Override
        public void onFileOperationTaskStart(String taskId) {
            // Reset at each start, because every task this picker starts shares this one listener
            // object.
            mIsCancelled = false;
            gDebug.d("onFileOperationTaskStart");

            // Without a context no dialog is shown, and mTaskId keeps its previous value.
            if (getContext() == null) {
                return;
            }

            mTaskId = taskId;
            final Context appContext = getContext().getApplicationContext();
            ProgressDialogFragment.Parameter parameter = new ProgressDialogFragment.Parameter();
            parameter.message = getProgressMessage(mAction, appContext);
            // Made cancelable and tagged with the task ID, so its cancel button reaches the
            // adapter above.
            parameter.cancelable = true;
            parameter.taskId = mTaskId;
            ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("parameter", parameter);
            progressDialogFragment.setArguments(args);
            progressDialogFragment.mProgressDialogListener = mProgressDialogListenerAdapter;
            if (progressDialogFragment.mProgressDialogListener != null) {
                progressDialogFragment.mListenerId = null;
            }
            progressDialogFragment.showSafely(getActivity(), "ProgressDialogFragment");
        }
        @Override
        public void onUpdateProgress(long processedFileCount, long totalFileCount) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            final Fragment baseProgressDialogFragment = activity.getSupportFragmentManager().findFragmentByTag("ProgressDialogFragment");
            if (baseProgressDialogFragment != null) {
                ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) baseProgressDialogFragment;
                String progressMessage =  getProgressMessage(mAction, activity);
                // Counts appear only when more than one file is involved. With 10 files and 3
                // done, the text reads the message plus "(3/10)" and the bar shows 3 of 10. A
                // single file keeps the plain message.
                if(totalFileCount > 1){
                    progressDialogFragment.setMessage(progressMessage + "(" + processedFileCount + "/" + totalFileCount + ")");
                    progressDialogFragment.mParameter.progress = processedFileCount;
                    progressDialogFragment.refreshProgressValue();
                    progressDialogFragment.mParameter.max = totalFileCount;
                    progressDialogFragment.refreshProgressValue();
                }else{
                    progressDialogFragment.setMessage(progressMessage);
                }
            }
        }

        @Override
        public void onFileOperationTaskDone(FileOperationTask.FileOperationResult fileOperationResult) {
            gDebug.d("onFileOperationTaskDone");
            // The cancel record for this ID is cleared whether or not it was used.
            CancelOperation.removeCancelledTask(mTaskId);
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                CommonUtils.dismissDialogFragment(activity, "ProgressDialogFragment");
                // A cancel overrides the result: the cancelled toast shows even if the task
                // reports success.
                if (mIsCancelled) {
                    Toast.makeText(activity, R.string.ne, Toast.LENGTH_LONG).show();
                } else {
                    if(fileOperationResult.succeed) {
                        Toast.makeText(activity, getSucceedToast(mAction, activity.getApplicationContext()), Toast.LENGTH_LONG).show();
                        // Fires 500 ms after the success toast, and only if the activity is still
                        // alive. After showing, the next interstitial is loaded. The picker is
                        // dismissed below, so the activity is the one taken now.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if(!activity.isFinishing()) {
                                    AdController.getInstance().showInterstitialAdIfLoaded(activity, "I_Operation");
                                    AdController.getInstance().loadInterstitialAd(activity, "I_Operation");
                                }
                            }
                        }, 500);
                    }else {
                        Toast.makeText(activity, getFailedToast(mAction, activity.getApplicationContext()), Toast.LENGTH_LONG).show();
                    }
                }
                // The picker closes after every outcome while an activity is present. A
                // DocumentsActivity host relists its folder after 500 ms.
                dismissSafely(activity);
                if(activity instanceof DocumentsActivity){
                    ((DocumentsActivity)activity).refresh(500);
                }
            }
        }
    };

    /**
     * Switches the list to the roots. It hides the folder toolbar and the OK button, since no
     * destination is chosen, and builds RootAdapter once over the shared root list.
     */
    public final void showRoots(){
        mCrateFolderImageView.setVisibility(View.INVISIBLE);
        mBackImageView.setVisibility(View.INVISIBLE);
        mShortPathTextView.setVisibility(View.INVISIBLE);
        mOkTextView.setVisibility(View.GONE);
        mVerticalLine.setVisibility(View.GONE);
        if(mRootAdapter == null) {
            mRootAdapter = new RootAdapter(getRootInfos());
            mRootAdapter.mOnItemClickListener = (position, rootInfo) -> {
                // Ignored while a load runs, as folder taps are, so a second quick tap pushes
                // nothing.
                if (!mIsClickable) {
                    return;
                }
                // The root is set before its DocumentInfo is built, because
                // buildDocumentInfoForRootInfo reads the path from mCurrentRootInfo.
                mCurrentRootInfo = rootInfo;
                mCurrentDocumentInfo = buildDocumentInfoForRootInfo(rootInfo);
                mDocumentStack.push(mCurrentDocumentInfo);
                restartLoader();
            };
        }
        // onLoadFinished puts DocumentsAdapter back once a root is opened.
        mRecyclerView.setAdapter(mRootAdapter);
    }

    public final void showOkButton(){
        mOkTextView.setVisibility(View.VISIBLE);
        mVerticalLine.setVisibility(View.VISIBLE);
    }

    /**
     * Lists the rows of the DirectoryResult cursor. The row count is cached at swap time, and each
     * bind moves the cursor to the row before reading it.
     */
    public static class DocumentsAdapter extends RecyclerView.Adapter {

        public IconHelper mIconHelper;
        public Cursor mCursor;
        public int mCursorCount;
        public DocumentsAdapterListener mDocumentsAdapterListener;

        public DocumentsAdapter(Context context) {
            super();

            mIconHelper = new IconHelper(context.getApplicationContext(), 1);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cm, parent, false);
            return new ListItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ListItemViewHolder holder = (ListItemViewHolder) viewHolder;

            Cursor cursor = null;
            // mCursor is null only while mCursorCount is 0, and then no row is bound.
            if (mCursor != null) {
                cursor = mCursor;
                cursor.moveToPosition(position);
            }

            // Each bind gives the holder a DocumentInfo of its own, so the one a click passed on
            // is not overwritten when the holder shows another row.
            holder.documentInfo = new DocumentInfo();
            final DocumentInfo documentInfo = holder.documentInfo;
            // The authority is read from each row's "android:authority" column.
            documentInfo.updateFromCursor(cursor, DocumentInfo.getCursorString(cursor, "android:authority"));
            mIconHelper.load(holder.documentInfo, holder.thumbImageView, holder.mimeImageView);
            // Folders other than albums get the tint derived from the primary color. Other rows
            // clear it, since holders are reused.
            if(documentInfo.isDirectory() && !documentInfo.isAlbum()){
                holder.mimeImageView.setColorFilter(FEUtil.getLightColor(SettingsActivity.getPrimaryColor()));
            }else {
                holder.mimeImageView.setColorFilter(null);
            }
            // Hidden files, judged by display name, are dimmed to 30% opacity.
            holder.mimeImageView.setAlpha(FEUtil.isInvisibleFile(documentInfo.displayName) ? 0.3f : 1.0f);
            holder.titleTextView.setText(holder.documentInfo.displayName);
            // The selection mark is always hidden in this picker.
            holder.signSelectImageView.setVisibility(View.GONE);
        }

        @Override
        public long getItemId(int position) {
            // The ID is simply the row position.
            return position;
        }

        @Override
        public int getItemCount() {
            return mCursorCount;
        }

        /**
         * Takes the new cursor, or none when the result is null. It caches the row count, redraws,
         * and shows the empty view when there are no rows. The old cursor is not closed here.
         */
        public void swapResult(DirectoryResult result) {
            mCursor = result != null ? result.cursor : null;

            mCursorCount = mCursor != null ? mCursor.getCount() : 0;

            notifyDataSetChanged();

            // Push latest state up to UI
            if (mDocumentsAdapterListener != null) {
                // The cast requires the listener to be a FileOperationDocumentsListener; any other
                // listener type fails here.
                final boolean isEmpty = mCursorCount == 0;
                ((FileOperationDocumentsListener) mDocumentsAdapterListener).fragment.mEmptyView.setVisibility(
                        isEmpty ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Receives the row position and the DocumentInfo bound to that row.
         */
        public interface DocumentsAdapterListener {
            void onItemClicked(int position, DocumentInfo documentInfo);
        }

        public class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public DocumentInfo documentInfo;
            public ImageView thumbImageView;
            public ImageView mimeImageView;
            public TextView titleTextView;
            public ImageView signSelectImageView;

            public ListItemViewHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);

                // Placeholder until the first bind replaces it.
                documentInfo = new DocumentInfo();
                mimeImageView = itemView.findViewById(R.id.h9);
                thumbImageView = itemView.findViewById(R.id.hb);
                titleTextView = itemView.findViewById(android.R.id.title);
                signSelectImageView = itemView.findViewById(R.id.oq);
                View divider = itemView.findViewById(R.id.iv);
                // The row layout may contain a divider, but the RecyclerView decoration already
                // draws one, so it is hidden.
                if(divider != null){
                    divider.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View view) {
                if (mDocumentsAdapterListener != null) {
                    // The holder's own DocumentInfo, built at bind time, is passed on, so the
                    // cursor is not read again.
                    final int position = getAdapterPosition();
                    mDocumentsAdapterListener.onItemClicked(position, documentInfo);
                }
            }
        }
    }

    /**
     * Lists the roots by title with a single tinted folder icon; taps go to mOnItemClickListener,
     * which showRoots sets.
     */
    public static class RootAdapter extends RecyclerView.Adapter {

        public OnItemClickListener mOnItemClickListener;
        public List<RootInfo> mRootInfos;

        public RootAdapter(List<RootInfo> rootInfos){
            mRootInfos = rootInfos;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cm, parent, false);
            return new RootViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            RootViewHolder holder = (RootViewHolder) viewHolder;
            RootInfo rootInfo = mRootInfos.get(position);
            holder.titleTextView.setText(rootInfo.title);
            holder.mimeImageView.setImageResource(R.drawable.gn);
            holder.mimeImageView.setColorFilter(FEUtil.getLightColor(SettingsActivity.getPrimaryColor()));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return mRootInfos == null? 0 : mRootInfos.size();
        }

        public interface OnItemClickListener{
            void onItemClick(int position, RootInfo rootInfo);
        }

        public class RootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView mimeImageView;
            public TextView titleTextView;

            public RootViewHolder(View itemView) {
                super(itemView);

                mimeImageView = itemView.findViewById(R.id.h9);
                titleTextView = itemView.findViewById(android.R.id.title);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    final int position = getAdapterPosition();
                    // The position indexes the same list the rows were bound from.
                    mOnItemClickListener.onItemClick(position, mRootInfos.get(position));
                }
            }
        }
    }
}
