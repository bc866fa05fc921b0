/*
 * A dialog that lets the user walk from a storage root down through its directories and pick the
 * directory on screen; when opened for files, tapping a file reports it instead. The path taken is
 * kept in a DocumentStack whose top is mCurrentDocumentInfo. Each step into a root, a folder or a
 * newly created folder pushes onto it and calls restartLoader, which runs a DirectoryLoader and
 * swaps the result cursor into DocumentsAdapter. Going back pops; once the stack runs out,
 * RootAdapter is shown instead. Results go to the host through ChooseDirectoryListener, and the
 * outcome of creating a folder comes back as an EventBus CreateDirectoryEvent.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.welvelix.common.ui.dialog.ThinkDialogFragment;
import com.welvelix.common.util.CommonUtils;

import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.directory.DividerItemDecoration;
import dev.seltadex.apps.anexplorer.event.CreateDirectoryEvent;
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

public class ChooseDirectoryDialogFragment extends ThinkDialogFragment {

    /**
     * The directory being listed, which is kept equal to the top of mDocumentStack; restartLoader
     * and the create-folder and OK actions all read it.
     */
    public DocumentInfo mCurrentDocumentInfo;
    public RootInfo mCurrentRootInfo;

    /**
     * Cleared while a directory load is running and set again when it finishes or resets, so taps
     * on rows are ignored until the list matches mCurrentDocumentInfo.
     */
    public boolean mIsClickable = true;
    /**
     * Set when no storage root could be found; onViewCreated then skips loading and onDestroyView
     * skips unregistering, because the view was never wired up and EventBus was never registered.
     */
    public boolean mInitFailed = false;
    /**
     * Read from the "choose_file" argument; when true, a tap on a file goes to onChooseFile and OK
     * goes to onClearClick instead of onChooseDirectory.
     */
    public boolean mChooseFile = false;

    public DocumentsAdapter mDocumentsAdapter;
    public RootAdapter mRootAdapter;

    /**
     * Navigation history: pushing happens on entering a root, a folder or a freshly created
     * folder, and popping on back, so the stack is the route from a root to the shown directory.
     */
    public DocumentStack mDocumentStack;
    public View mVerticalLine;
    public TextView mShortPathTextView;
    public TextView mOkTextView;
    public View mEmptyView;

    public RecyclerView mRecyclerView;
    public ChooseDirectoryListener mChooseDirectoryListener;

    public ChooseDirectoryDialogFragment(){
    }

    /**
     * Creates a dialog that starts at the first root; the flag decides whether file taps are
     * reported.
     */
    public static ChooseDirectoryDialogFragment newInstance(boolean showFiles) {
        ChooseDirectoryDialogFragment chooseDirectoryDialogFragment = new ChooseDirectoryDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("choose_file", showFiles);
        chooseDirectoryDialogFragment.setArguments(args);
        return chooseDirectoryDialogFragment;
    }

    /**
     * Creates a dialog that reopens at the top of the given stack; "choose_file" is absent here,
     * so it reads as false and the dialog picks directories.
     */
    public static ChooseDirectoryDialogFragment newInstance(DocumentStack documentStack) {
        Bundle args = new Bundle();
        args.putParcelable("document_stack", documentStack);
        ChooseDirectoryDialogFragment chooseDirectoryDialogFragment = new ChooseDirectoryDialogFragment();
        chooseDirectoryDialogFragment.setArguments(args);
        return chooseDirectoryDialogFragment;
    }

    /**
     * The path label is refreshed before the activity check, so it updates even when no loader can
     * be started.
     */
    public final void restartLoader(){
        if (mCurrentDocumentInfo != null) {
            mShortPathTextView.setText(mCurrentDocumentInfo.path);
        }
        // LoaderManager needs the hosting activity; once detached there is nothing to load into.
        if(getActivity() == null) return;
        // Loader id 3 with mCallbacks; restarting drops any load still running for the previous
        // directory and builds a new one for mCurrentDocumentInfo.
        LoaderManager.getInstance(getActivity()).restartLoader(3, null, mCallbacks);
    }

   /**
    * Builds a directory entry for a root's top document, with its URI taken from the root's
    * authority and document id.
    */
   public final DocumentInfo buildDocumentInfoForRootInfo(RootInfo rootInfo){
        DocumentInfo documentInfo = new DocumentInfo();
        documentInfo.mimeType = "vnd.android.document/directory";
        documentInfo.documentId = rootInfo.documentId;
        documentInfo.authority = rootInfo.authority;
       // The path comes from mCurrentRootInfo rather than the argument, so callers set
       // mCurrentRootInfo to the root first, as the root-list click handler does.
       documentInfo.path = mCurrentRootInfo.path;
       documentInfo.derivedUri = DocumentsContract.buildDocumentUri(documentInfo.authority, documentInfo.documentId);
        return documentInfo;
    }

    /**
     * Filled once on demand by getRootInfos and shared with RootAdapter, which shows this same
     * list.
     */
    public List<RootInfo> mRootInfos = new ArrayList<>();
    /**
     * Lists the primary root first, followed by every secondary root, so index 0 is the default
     * starting root. If both are missing, the list stays empty and the next call asks the roots
     * cache again.
     */
    public final List<RootInfo> getRootInfos() {
        if(CommonUtils.isCollectionEmpty(mRootInfos)){
            RootsCache rootsCache = DocumentsApplication.getRootsCache();
            RootInfo primaryRoot = rootsCache.getPrimaryRoot();
            if (primaryRoot != null) {
                mRootInfos.add(primaryRoot);
            }
            final ArrayList<RootInfo> secondaryRoots = rootsCache.getAllSecondaryRoot();
            if(!CommonUtils.isCollectionEmpty(secondaryRoots)){
                mRootInfos.addAll(secondaryRoots);
            }
            return mRootInfos;
        }
        else{
            return mRootInfos;
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The listener is taken only from a host activity that implements the interface; otherwise
        // no callback is made, and the dialog still dismisses itself.
        if (context instanceof ChooseDirectoryListener) {
            mChooseDirectoryListener = (ChooseDirectoryListener) context;
        }
    }

   /**
    * Callbacks to the host. onChooseDirectory receives the live stack so the host can reopen the
    * dialog at the same place through newInstance(DocumentStack).
    */
   public interface ChooseDirectoryListener {
        void onCancelClick();
        void onChooseFile(DocumentInfo documentInfo);
        void onChooseDirectory(DocumentInfo documentInfo, DocumentStack documentStack);
        void onClearClick();
        void onCreateChooseDirectoryDialogFailed();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bi, container, false);
        final List<RootInfo> rootInfos = getRootInfos();
        // The first root in the list, primary if present, becomes the starting root.
        mCurrentRootInfo = CommonUtils.isCollectionEmpty(rootInfos) ? null : rootInfos.get(0);

        // With no root there is nothing to browse, so the dialog logs the failure, closes, tells
        // the host and returns the bare view without binding any widgets.
        if (mCurrentRootInfo == null) {
            mInitFailed = true;
            IllegalStateException illegalStateException = new IllegalStateException("Not get primary or secondary root info");
            Crashlytics.logException(illegalStateException);

            dismissSafely(getActivity());
            if (mChooseDirectoryListener != null) {
                mChooseDirectoryListener.onCreateChooseDirectoryDialogFailed();
            }
            return view;
        }
        mEmptyView = view.findViewById(R.id.ev);
        mVerticalLine = view.findViewById(R.id.tl);
        mBackImageView = view.findViewById(R.id.ho);
        mCrateFolderImageView = view.findViewById(R.id.hp);
        mShortPathTextView = view.findViewById(R.id.s4);
        mBackImageView.setOnClickListener(mOnClickListener);
        mCrateFolderImageView.setOnClickListener(mOnClickListener);
        mOkTextView = view.findViewById(R.id.si);
        mOkTextView.setTextColor(SettingsActivity.getAccentColor());
        mOkTextView.setOnClickListener(mOnClickListener);
        TextView cancelTextView = view.findViewById(R.id.rv);
        cancelTextView.setTextColor(SettingsActivity.getAccentColor());
        cancelTextView.setOnClickListener(mOnClickListener);
        TextView emptyDirectoryTextView = view.findViewById(R.id.sz);
        emptyDirectoryTextView.setText(R.string.db);

        Context appContext = getContext().getApplicationContext();
        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(appContext, DividerItemDecoration.VERTICAL_LIST);
        mRecyclerView = view.findViewById(R.id.n_);
        mRecyclerView.addItemDecoration(itemDecoration);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mDocumentsAdapter = new DocumentsAdapter(appContext);
        // Row taps step into directories by pushing and reloading; a file is reported only when
        // the dialog was opened to choose files, and otherwise the tap does nothing.
        mDocumentsAdapter.mDocumentsAdapterListener = new DocumentsAdapter.DocumentsAdapterListener() {
            @Override
            public void onClick(View view, int position, DocumentInfo documentInfo) {
                if(!mIsClickable ) return;
                if (documentInfo.isDirectory()) {
                    mCurrentDocumentInfo = documentInfo;
                    mDocumentStack.push(mCurrentDocumentInfo);
                    restartLoader();
                } else{
                    if (mChooseFile) {
                        if(mChooseDirectoryListener != null) {
                            mChooseDirectoryListener.onChooseFile(documentInfo);
                        }
                    }
                }
            }

            @Override
            public void onEmptyChanged(boolean isEmpty) {
                // The empty view shows whenever a swapped result holds zero rows, including a null
                // result.
                mEmptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }
        };
        mRecyclerView.setAdapter(mDocumentsAdapter);

        // Both factory methods set arguments, so this branch runs for either kind of dialog and
        // always applies the alternate OK and empty-folder labels.
        Bundle argumentBundle = getArguments();
        if (argumentBundle != null) {
            mChooseFile = argumentBundle.getBoolean("choose_file", false);
            mOkTextView.setText(R.string.dd);
            emptyDirectoryTextView.setText(R.string.da);

            mDocumentStack = argumentBundle.getParcelable("document_stack");
            if (mDocumentStack != null) {
                // Pushes and pops below then go to the clone rather than to the object stored in
                // the arguments.
                mDocumentStack = (DocumentStack) mDocumentStack.clone();
                mCurrentDocumentInfo = mDocumentStack.peek();
            }
        }

        // No stack was passed, so browsing starts at the first root's top document as the only
        // entry.
        if (mDocumentStack == null) {
            mDocumentStack = new DocumentStack();
            mCurrentDocumentInfo = buildDocumentInfoForRootInfo(mCurrentRootInfo);
            mDocumentStack.push(mCurrentDocumentInfo);
        }

        // The check keeps a second onCreateView on the same instance from registering twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return view;
    }

    public ImageView mBackImageView;
    public ImageView mCrateFolderImageView;

    /**
     * Drives the single directory loader: it starts from mCurrentDocumentInfo, locks row taps and
     * the back button while loading, and puts the result into DocumentsAdapter.
     */
    public LoaderManager.LoaderCallbacks<DirectoryResult> mCallbacks
            = new LoaderManager.LoaderCallbacks<DirectoryResult>() {

        @Override
        public Loader<DirectoryResult> onCreateLoader(int id, Bundle args) {
            // Locks navigation so a tap or back press cannot change mCurrentDocumentInfo or the
            // stack while a load for it is still running.
            mIsClickable = false;
            mBackImageView.setClickable(mIsClickable);
            // The loader lists the children of the current document, addressed by its authority
            // and document id.
            Uri uri = DocumentsContract.buildChildDocumentsUri(mCurrentDocumentInfo.authority, mCurrentDocumentInfo.documentId);
            return new DirectoryLoader(getContext(), 1, mCurrentRootInfo,
                    mCurrentDocumentInfo, uri);
        }

        @Override
        public void onLoadFinished(Loader<DirectoryResult> loader, DirectoryResult result) {
            // A result can arrive after the dialog was removed, so the views are touched only
            // while it is still added.
            if (isAdded()){
                mCrateFolderImageView.setVisibility(View.VISIBLE);
                mBackImageView.setVisibility(View.VISIBLE);
                mShortPathTextView.setVisibility(View.VISIBLE);

                showOkButton();

                mDocumentsAdapter.swapResult(result);
                // Setting the adapter again replaces RootAdapter when a root was just chosen from
                // the roots list.
                mRecyclerView.setAdapter(mDocumentsAdapter);

                mIsClickable = true;
                mBackImageView.setClickable(mIsClickable);
            }
        }

        @Override
        public void onLoaderReset(Loader<DirectoryResult> loader) {
            // A reset releases the old result, so the list is emptied and navigation is unlocked.
            mDocumentsAdapter.swapResult(null);
            mRecyclerView.setAdapter(mDocumentsAdapter);
            mIsClickable = true;
            mBackImageView.setClickable(mIsClickable);
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The first load starts only after the view exists; restartLoader reads
        // mShortPathTextView, which stays null when init failed.
        if (!mInitFailed) {
            restartLoader();
        }
    }

    public final void showOkButton() {
        mOkTextView.setVisibility(View.VISIBLE);
        mVerticalLine.setVisibility(View.VISIBLE);
    }

    public final View.OnClickListener mOnClickListener = this::onClick;

    /**
     * One handler for the create-folder, cancel, back and OK buttons, chosen by view id.
     */
    private void onClick(View view) {

        FragmentActivity fragmentActivity = getActivity();
        switch (view.getId()) {
            case R.id.hp: {
                String documentId = (mCurrentDocumentInfo).documentId;
                // Where the folder needs a write grant first, the grant is requested and nothing
                // is created; the user taps again once it is given.
                if(DocumentsApplication.getSAFManager(getContext()).needToRequestWritePermission(documentId)){
                    SAFManager.takeCardUriPermission(getActivity(), mCurrentRootInfo, mCurrentDocumentInfo);
                    return;
                }

                DocumentInfo curDirInfo = mCurrentDocumentInfo;
                // The create dialog gets the current directory as the parent; its result comes
                // back as a CreateDirectoryEvent handled below.
                CommonCreateDirectoryFragment dialogFragment = new CommonCreateDirectoryFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("current_document", curDirInfo);
                dialogFragment.setArguments(bundle);
                dialogFragment.showSafely(getActivity(), "CommonCreateDirectoryFragment");
                break;
            }
            case R.id.rv: {
                dismissSafely(getActivity());
                if (mChooseDirectoryListener != null) {
                    mChooseDirectoryListener.onCancelClick();
                }
                break;
            }
            case R.id.ho: {
                // Back with an empty stack simply shows the roots again.
                if (mDocumentStack.size() == 0) {
                    showRoots();
                } else {
                    // Pops the shown directory and moves to the one beneath it. Example: with
                    // [root, A, B], B goes, A becomes current and is reloaded.
                    this.mDocumentStack.pop();
                    this.mCurrentDocumentInfo = this.mDocumentStack.peek();

                    // When the popped entry was the last one, peek is expected to give null, and
                    // the roots list takes over.
                    if (this.mCurrentDocumentInfo == null) {
                        // No directory left, show the roots list.
                        showRoots();
                    } else {
                        // Show the parent directory.
                        mCrateFolderImageView.setVisibility(View.VISIBLE);
                        mBackImageView.setVisibility(View.VISIBLE);
                        mShortPathTextView.setVisibility(View.VISIBLE);
                        mOkTextView.setVisibility(View.VISIBLE);
                        mVerticalLine.setVisibility(View.VISIBLE);

                        restartLoader();
                    }
                }

                // restartLoader sets this too; repeating it keeps the label current even when
                // restartLoader returns early without an activity.
                if (mCurrentDocumentInfo != null) {
                    mShortPathTextView.setText(mCurrentDocumentInfo.path);
                }
                break;

            }
            // OK is hidden while the roots list shows, so this runs only with a directory on
            // screen, and the dialog closes before the host is told.
            case R.id.si: {
                dismissSafely(fragmentActivity);
                if (mChooseDirectoryListener != null) {
                    if (mChooseFile) {
                        mChooseDirectoryListener.onClearClick();
                        return;
                    }
                    // Hands over the shown directory and the whole navigation stack that led to
                    // it.
                    mChooseDirectoryListener.onChooseDirectory(mCurrentDocumentInfo, mDocumentStack);
                    return;
                }
                break;
            }
        }
    }

    /**
     * Runs on the main thread because it changes views and starts a loader.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCreateDirectoryEvent(CreateDirectoryEvent event) {
        // On success, the new folder is opened at once by pushing it as the current directory; on
        // failure, only a short message is shown.
        if (event.succeed) {
            mCurrentDocumentInfo = event.documentInfo;
            mDocumentStack.push(mCurrentDocumentInfo);
            restartLoader();
        } else {
            Toast.makeText(getContext(), R.string.eo, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters only when onCreateView got far enough to register.
        if(!mInitFailed){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog does not survive leaving the screen; pausing closes it.
        dismissSafely(getActivity());
    }

    /**
     * Switches the list to the storage roots and hides the controls that need a current directory.
     * Back, create and path become invisible and keep their space, while OK and its divider are
     * removed entirely.
     */
    public final void showRoots() {
        mCrateFolderImageView.setVisibility(View.INVISIBLE);
        mBackImageView.setVisibility(View.INVISIBLE);
        mShortPathTextView.setVisibility(View.INVISIBLE);
        mOkTextView.setVisibility(View.GONE);
        mVerticalLine.setVisibility(View.GONE);

        // The adapter and its click handler are built once and reused each time the roots are
        // shown again.
        if(mRootAdapter == null) {
            mRootAdapter = new RootAdapter(getRootInfos());
            mRootAdapter.mOnItemClickListener = (position, rootInfo) -> {
                // The root is set before buildDocumentInfoForRootInfo, which takes the path from
                // mCurrentRootInfo.
                mCurrentRootInfo = rootInfo;
                mCurrentDocumentInfo = buildDocumentInfoForRootInfo(rootInfo);
                mDocumentStack.push(mCurrentDocumentInfo);
                restartLoader();
            };
        }
        mRecyclerView.setAdapter(mRootAdapter);
    }

    /**
     * Lists storage roots with one folder icon tinted from the primary color; it shares the row
     * layout with DocumentsAdapter.
     */
    public static class RootAdapter extends RecyclerView.Adapter{

        public List<RootInfo> mRootInfos;
        public RootAdapter(List<RootInfo> rootInfos){
            mRootInfos = rootInfos;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cm, parent, false);
            return new RootViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RootViewHolder rootViewHolder = (RootViewHolder) holder;
            RootInfo rootInfo = mRootInfos.get(position);
            rootViewHolder.titleTextView.setText(rootInfo.title);
            rootViewHolder.mimeImageView.setImageResource(R.drawable.gn);
            rootViewHolder.mimeImageView.setColorFilter(FEUtil.getLightColor(SettingsActivity.getPrimaryColor()));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mRootInfos == null ? 0 : mRootInfos.size();
        }

        public class RootViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            public ImageView mimeImageView;
            public TextView titleTextView;

            public RootViewHolder(View view){
                super(view);
                mimeImageView = view.findViewById(R.id.h9);
                titleTextView = view.findViewById(android.R.id.title);
                view.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // Uses the holder's current adapter position to look up the tapped root in the
                    // shared list.
                    int position = getAdapterPosition();
                    mOnItemClickListener.onItemClick(position, mRootInfos.get(position));
                }
            }
        }
        public OnItemClickListener mOnItemClickListener;

        public interface OnItemClickListener{
            void onItemClick(int position, RootInfo rootInfo);
        }
    }


    /**
     * Shows the rows of a directory cursor; the row count is taken once in swapPositions-free
     * swapResult, and each bind reads the row at its position.
     */
    public static class DocumentsAdapter extends RecyclerView.Adapter {

        public interface DocumentsAdapterListener {
            void onClick(View view, int position, DocumentInfo documentInfo);

            void onEmptyChanged(boolean isEmpty);
        }

        public Cursor mCursor;
        /**
         * Row count cached from the cursor in swapResult; it is zero whenever there is no cursor.
         */
        public int mCursorCount;
        public DocumentsAdapterListener mDocumentsAdapterListener;
        public IconHelper mIconHelper;

        public DocumentsAdapter(Context appContext) {
            mIconHelper = new IconHelper(appContext.getApplicationContext(), 1);
        }

        @Override
        public int getItemCount() {
            return mCursorCount;
        }

        @Override
        public long getItemId(int position) {
            // Row index doubles as the id, so ids change when the cursor is replaced.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cm, parent, false);
            return new ListItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ListItemViewHolder itemViewHolder = (ListItemViewHolder) holder;
            if (mCursor != null) {
                // Points the shared cursor at this row before the values are read from it.
                mCursor.moveToPosition(position);
            }
            Cursor cursor = mCursor;
            // Each bind gives the holder a DocumentInfo of its own, read from the cursor row, so
            // the one a click passed on is not overwritten when the holder shows another row.
            itemViewHolder.documentInfo = new DocumentInfo();
            DocumentInfo docInfo = itemViewHolder.documentInfo;
            docInfo.updateFromCursor(cursor, DocumentInfo.getCursorString(cursor, "android:authority"));

            mIconHelper.load(itemViewHolder.documentInfo, itemViewHolder.thumbImageView, itemViewHolder.mimeImageView);
            // Holders are recycled, so the tint is set for folders other than albums and cleared
            // for all other rows.
            if (docInfo.isDirectory() && !docInfo.isAlbum()) {
                itemViewHolder.mimeImageView.setColorFilter(FEUtil.getLightColor(SettingsActivity.getPrimaryColor()));
            } else {
                itemViewHolder.mimeImageView.setColorFilter(null);
            }
            String disPlayName = docInfo.displayName;
            // Names that FEUtil treats as invisible are drawn at 30% alpha, and all others at full
            // opacity.
            itemViewHolder.mimeImageView.setAlpha(FEUtil.isInvisibleFile(disPlayName) ? 0.3f : 1f);
            itemViewHolder.titleTextView.setText(itemViewHolder.documentInfo.displayName);
            // The select mark in the shared row layout has no use in this dialog.
            itemViewHolder.signSelectImageView.setVisibility(View.GONE);
        }

        /**
         * Takes the result's cursor; a null result empties the list. The row count is read here,
         * the views are refreshed, and the listener learns whether the directory is empty.
         */
        public void swapResult(DirectoryResult result) {
            mCursor = result != null ? result.cursor : null;
            mCursorCount = mCursor != null ? mCursor.getCount() : 0;
            notifyDataSetChanged();

            if(mDocumentsAdapterListener != null) {
                boolean isEmpty = mCursorCount == 0;
                mDocumentsAdapterListener.onEmptyChanged(isEmpty);
            }
        }

        /**
         * Holds the DocumentInfo last bound to the row and passes it on a tap, together with the
         * current position.
         */
        public class ListItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView mimeImageView;
            public ImageView thumbImageView;
            public TextView titleTextView;
            public ImageView signSelectImageView;

            public DocumentInfo documentInfo;

            public ListItemViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                // A blank entry until the first bind replaces it.
                documentInfo = new DocumentInfo();
                mimeImageView = itemView.findViewById(R.id.h9);
                thumbImageView = itemView.findViewById(R.id.hb);
                titleTextView = itemView.findViewById(android.R.id.title);
                signSelectImageView = itemView.findViewById(R.id.oq);
                // The shared row layout may hold this extra icon; it is hidden when present.
                View iconView = itemView.findViewById(R.id.iv);
                if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                if (mDocumentsAdapterListener != null) {
                    mDocumentsAdapterListener.onClick(v, getAdapterPosition(), documentInfo);
                }
            }
        }
    }
}
