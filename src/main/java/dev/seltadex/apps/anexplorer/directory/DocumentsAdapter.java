/*
 * Positions below mCursorCount are cursor rows, bound by moving the one shared cursor; the
 * remaining positions index mFooters. swapResult replaces the cursor, rebuilds the footers from
 * the cursor's extras and the result's exception, and redraws every row. Selection is not stored
 * here. The check methods pass through to the environment's multi-choice helper, which keys checks
 * by adapter position. getSelectedItemDocumentInfos turns checked positions back into documents by
 * reading the cursor.
 */
package dev.seltadex.apps.anexplorer.directory;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import dev.seltadex.apps.anexplorer.BaseActivity;
import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.adapter.BaseDocumentAdapter;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.RecyclerFragment;
import dev.seltadex.apps.anexplorer.misc.IconHelper;
import dev.seltadex.apps.anexplorer.model.DirectoryResult;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.RootInfo;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.util.ArrayList;

/**
 * The rows of a folder: one per cursor row, as list rows (type 1) or grid tiles (type 2) by the
 * user's mode, then footer rows for information, error and loading states.
 */
public class DocumentsAdapter extends BaseDocumentAdapter {
    public static final int TYPE_LIST = 1;
    public static final int TYPE_GRID = 2;
    /**
     * Footer types sit at the top of the int range, well apart from the row types 1 and 2.
     */
    public static final int TYPE_ERROR = Integer.MAX_VALUE - 2;
    public static final int TYPE_INFO = Integer.MAX_VALUE - 1;
    public static final int TYPE_LOADING = Integer.MAX_VALUE;

    /**
     * What the rows need of the screen that shows them.
     */
    public interface Environment {
        boolean isDocumentEnabled(String mimeType, int flags);

        boolean isApp();

        int getType();

        boolean hideGridTiles();

        RootInfo getRoot();

        DocumentInfo getDocumentInfo();

        BaseActivity.State getDisplayState();

        IconHelper getIconHelper();

        MultiChoiceHelper getMultiChoiceHelper();

        Context getContext();

        void setEmptyState();
    }

    public final RecyclerFragment.RecyclerItemClickListener.OnItemClickListener mOnItemClickListener;
    public final Environment mEnv;
    /**
     * All rows share one cursor. getItem moves it, so a returned cursor is valid only until the
     * next move.
     */
    public Cursor mCursor;
    /**
     * Row count cached by swapResult; 0 without a cursor.
     */
    public int mCursorCount;
    public final ArrayList<Footer> mFooters = new ArrayList<>();

    public DocumentsAdapter(RecyclerFragment.RecyclerItemClickListener.OnItemClickListener onItemClickListener, Environment environment) {
        mOnItemClickListener = onItemClickListener;
        mEnv = environment;
    }

    public void swapResult(DirectoryResult result) {
        // A null result gives an empty list with no footers.
        mCursor = result != null ? result.cursor : null;
        mCursorCount = mCursor != null ? mCursor.getCount() : 0;
        // Cached folder sizes are dropped whenever a new result arrives.
        DocumentsApplication.getFolderSizes().clear();

        mFooters.clear();
        // Footers follow the rows in a fixed order: info, error from the extras, loading, then an
        // error for a failed load. For example, extras with info and loading plus a result
        // exception give three footers, at positions n, n+1 and n+2 for n rows.
        final Bundle extras = mCursor != null ? mCursor.getExtras() : null;
        if (extras != null) {
            final String info = extras.getString("info");
            if (info != null) {
                mFooters.add(new MessageFooter(mEnv, TYPE_INFO, R.drawable.di, info));
            }
            final String error = extras.getString("error");
            if (error != null) {
                mFooters.add(new MessageFooter(mEnv, TYPE_ERROR, R.drawable.dh, error));
            }
            if (extras.getBoolean("loading", false)) {
                mFooters.add(new LoadingFooter(mEnv, TYPE_LOADING));
            }
        }
        // A result exception adds its own error footer even when the extras already carry an
        // error, so two error rows can show.
        if (result != null && result.exception != null) {
            mFooters.add(new MessageFooter(mEnv, TYPE_ERROR, R.drawable.dh, mEnv.getContext().getString(R.string.ot)));
        }

        // The environment updates its empty state before the rows are redrawn.
        mEnv.setEmptyState();
        notifyDataSetChanged();
    }

    /**
     * Counts cursor rows only, so a folder showing only footers still counts as empty.
     */
    public boolean isEmpty() {
        return mCursorCount == 0;
    }

    /**
     * The cursor at the row of the position, or null for a footer.
     */
    public Cursor getItem(int position) {
        // Footer positions give null, so callers reading documents must check for it.
        if (position < mCursorCount) {
            mCursor.moveToPosition(position);
            return mCursor;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mCursorCount + mFooters.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a document's id changes when rows shift.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mCursorCount) {
            // Every cursor row takes the same type, chosen by the root's user mode: 2 gives grid
            // tiles, and any other mode gives list rows. The mode is read again for each position.
            return FEUtil.getUserMode(mEnv.getContext(), mEnv.getRoot()) == 2 ? TYPE_GRID : TYPE_LIST;
        }
        // With 10 rows and footers [info, loading], position 11 maps to mFooters.get(1), the
        // loading footer.
        return mFooters.get(position - mCursorCount).mItemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_GRID:
                return new GridDocumentHolder(parent.getContext(), parent, mOnItemClickListener, mEnv);
            case TYPE_ERROR:
            case TYPE_INFO:
                return new MessageHolder(mEnv, mEnv.getContext(), parent);
            case TYPE_LOADING:
                return new LoadingHolder(mEnv, mEnv.getContext(), parent);
            // TYPE_LIST and any unknown type fall through to the list row.
            default:
                return new ListDocumentHolder(parent.getContext(), parent, R.layout.launch_item_document, mOnItemClickListener, mEnv);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BaseHolder baseHolder = (BaseHolder) holder;
        if (position < mCursorCount) {
            // mEditMode comes from the base adapter and decides whether rows show their check
            // state and hide the popup button.
            baseHolder.setData(mEditMode, getItem(position), position);
        } else {
            final Footer footer = mFooters.get(position - mCursorCount);
            baseHolder.setData(footer.mMessage, footer.mIcon);
            // Footer rows are messages, not documents, and are shown disabled.
            baseHolder.itemView.setEnabled(false);
        }
    }

    public MultiChoiceHelper getMultiChoiceHelper() {
        return mEnv.getMultiChoiceHelper();
    }

    public int getCheckedItemCount() {
        // This method and the selection methods below need the environment to supply a
        // multi-choice helper.
        return getMultiChoiceHelper().checkedItemCount;
    }

    public SparseBooleanArray getCheckedItemPositions() {
        return getMultiChoiceHelper().checkStates;
    }

    public void setSelected(int position, boolean selected) {
        getMultiChoiceHelper().setItemChecked(position, selected, true);
    }

    public ArrayList<DocumentInfo> getSelectedItemDocumentInfos() {
        final SparseBooleanArray checkedItems = getCheckedItemPositions();
        final ArrayList<DocumentInfo> docs = new ArrayList<>();
        for (int i = 0; i < checkedItems.size(); i++) {
            // Entries whose value is false are skipped, so only positions still checked are
            // collected.
            if (checkedItems.valueAt(i)) {
                final Cursor cursor = getItem(checkedItems.keyAt(i));
                // A checked footer position gives null and is skipped.
                if (cursor != null) {
                    docs.add(DocumentInfo.fromDirectoryCursor(cursor));
                }
            }
        }
        return docs;
    }
}
