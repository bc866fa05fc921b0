/*
 * Binds a document row from the adapter's cursor and sends its clicks back through the listener by
 * adapter position. The environment supplies the icon loader, the enabled rule, the context and
 * the multi-choice helper, whose check states mark rows as activated. Any view looked up by id may
 * be missing from a layout, so each is null-checked before use. The folder-size task is kept in
 * the size view's tag, so a recycled row can find the task started for its earlier document.
 */
package dev.seltadex.apps.anexplorer.directory;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.RecyclerFragment;
import dev.seltadex.apps.anexplorer.misc.AsyncTask;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import java.io.File;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * A document row: icon (its mime mark under a thumbnail), name, date and size, and in the
 * gallery a menu button. A click opens the document, or toggles it while documents are being
 * chosen; a long click or a click on the icon starts choosing.
 */
public class DocumentHolder extends BaseHolder implements View.OnClickListener, View.OnLongClickListener {
    public final RecyclerFragment.RecyclerItemClickListener.OnItemClickListener mListener;
    public final DocumentsAdapter.Environment mEnv;
    public final View mIconView;
    public final ImageView mIconMime;
    public final ImageView mIconThumb;
    public final TextView mTitle;
    public final TextView mDate;
    public final TextView mSize;
    public final View mPopupButton;
    /**
     * Set in setData from the current cursor row; null before the first bind.
     */
    public DocumentInfo mDoc;

    public DocumentHolder(View itemView, RecyclerFragment.RecyclerItemClickListener.OnItemClickListener listener, DocumentsAdapter.Environment environment) {
        super(itemView);
        mListener = listener;
        mEnv = environment;
        mIconView = itemView.findViewById(android.R.id.icon);
        mIconMime = itemView.findViewById(R.id.h9);
        mIconThumb = itemView.findViewById(R.id.hb);
        mTitle = itemView.findViewById(android.R.id.title);
        mDate = itemView.findViewById(android.R.id.summary);
        mSize = itemView.findViewById(R.id.or);
        mPopupButton = itemView.findViewById(R.id.cl);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        // Clicks on the icon and the popup button reach onClick with their own view and are sent
        // to onItemViewClick.
        if (mIconView != null) {
            mIconView.setOnClickListener(this);
        }
        if (mPopupButton != null) {
            mPopupButton.setOnClickListener(this);
        }
    }

    @Override
    public void setData(boolean editMode, Cursor cursor, int position) {
        // Reads whichever row the cursor points at; the adapter moves the cursor to this position
        // before calling.
        mDoc = DocumentInfo.fromDirectoryCursor(cursor);
        if (mTitle != null) {
            mTitle.setText(mDoc.displayName);
        }
        // Icons load only when both image views exist in the layout.
        if (mIconMime != null && mIconThumb != null) {
            mEnv.getIconHelper().load(mDoc, mIconThumb, mIconMime);
        }
        if (mDate != null) {
            // A lastModified of 0 or less shows no date.
            mDate.setText(mDoc.lastModified > 0
                    ? FEUtil.getHumanFriendlyTimeString(mEnv.getContext(), mDoc.lastModified, System.currentTimeMillis(), false)
                    : null);
        }
        if (mSize != null) {
            bindSize();
        }

        // Rows the environment rejects for their mime type and flags are disabled and drawn at
        // half opacity.
        final boolean enabled = mEnv.isDocumentEnabled(mDoc.mimeType, mDoc.flags);
        itemView.setEnabled(enabled);
        itemView.setAlpha(enabled ? 1f : 0.5f);
        final MultiChoiceHelper helper = mEnv.getMultiChoiceHelper();
        // A row is activated only in edit mode and when checked. Check states are kept by
        // position, not by document.
        itemView.setActivated(editMode && helper != null && helper.checkStates.get(position));
        if (mPopupButton != null) {
            // INVISIBLE rather than GONE keeps the row's layout unchanged while the button is
            // hidden.
            mPopupButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * A file shows its size. A folder on this device shows its size once counted; the count runs
     * in the background and is kept until the list is loaded again.
     */
    private void bindSize() {
        // A recycled row may still carry, in its tag, the task started for its earlier document.
        // That task is preempted and the tag cleared before the new document is bound.
        final FolderSizeAsyncTask oldTask = (FolderSizeAsyncTask) mSize.getTag();
        if (oldTask != null) {
            oldTask.preempt();
            mSize.setTag(null);
        }
        if (!mDoc.isDirectory()) {
            // A negative size means unknown and shows nothing.
            mSize.setText(mDoc.size >= 0 ? FEUtil.getHumanFriendlyByteCount(mDoc.size) : null);
            return;
        }
        // Cleared first, so a recycled row shows no stale size while the folder is counted or when
        // it cannot be counted.
        mSize.setText(null);
        // Folders without a local path or a derived uri are never counted.
        if (TextUtils.isEmpty(mDoc.path) || mDoc.derivedUri == null) {
            return;
        }
        // Sizes are cached by derived uri in the application-wide map, which the adapter clears on
        // every swapResult.
        final Long size = DocumentsApplication.getFolderSizes().get(mDoc.derivedUri);
        if (size != null) {
            mSize.setText(FEUtil.getHumanFriendlyByteCount(size));
        } else {
            final FolderSizeAsyncTask task = new FolderSizeAsyncTask(mSize, mDoc.derivedUri, new File(mDoc.path));
            // The tag lets the next bind of this view find and preempt the task.
            mSize.setTag(task);
            task.executeOnExecutor(AsyncTask.sDefaultExecutor);
        }
    }

    @Override
    public void onClick(View view) {
        final int position = getAdapterPosition();
        // NO_POSITION covers a click on a row that is removed or awaiting an adapter update.
        if (position == RecyclerView.NO_POSITION || mListener == null) {
            return;
        }
        if (view == itemView) {
            final MultiChoiceHelper helper = mEnv.getMultiChoiceHelper();
            // While choosing, a row click toggles the row's check instead of opening it. Without a
            // helper, or when choosing is not active, the click goes to onItemClick.
            if (helper != null && helper.mMultiChoiceActive) {
                helper.setItemChecked(position, !helper.checkStates.get(position), true);
            } else {
                mListener.onItemClick(view, position);
            }
        } else {
            // Icon and popup button clicks go straight to the listener, whether or not choosing is
            // active.
            mListener.onItemViewClick(view, position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        final int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || mListener == null) {
            return false;
        }
        final MultiChoiceHelper helper = mEnv.getMultiChoiceHelper();
        // Choosing starts and the row is checked before the listener is told, so the listener
        // already sees the row checked.
        if (helper != null) {
            helper.startSupportActionModeIfNeeded();
            helper.setItemChecked(position, true, true);
        }
        mListener.onItemLongClick(view, position);
        // Returning true consumes the long click, so no ordinary click follows it.
        return true;
    }
}
