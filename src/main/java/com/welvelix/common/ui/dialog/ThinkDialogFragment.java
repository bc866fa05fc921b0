/*
 * Wraps DialogFragment show and dismiss so they work after the host activity has saved its state.
 * A ThinkActivity host takes the request itself and handles it when it is resumed. Any other host
 * shows the dialog only while its state is unsaved, and dismisses it while allowing state loss.
 * Builder gathers the title parts, message, content view, list items and two buttons, and create
 * turns them into one AlertDialog. It adds each part only when its field was set.
 */
package com.welvelix.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.activity.ThinkActivity;
import com.welvelix.common.util.CommonUtils;

import java.util.List;

/**
 * Base of the library's dialogs: shows and dismisses without failing once the host has saved its
 * state, and builds its AlertDialog through {@link Builder}.
 */
public class ThinkDialogFragment extends DialogFragment {

    /**
     * For a dialog that has nothing to show: the fragment removes itself and a blank AlertDialog,
     * the type subclasses expect, stands in meanwhile.
     */
    public Dialog returnEmptyDialogAndDismiss() {
        // Removal is only scheduled here, so this method still has to return a Dialog from
        // onCreateDialog, and a bare AlertDialog is used for that.
        dismissAllowingStateLoss();
        return new AlertDialog.Builder(requireContext()).create();
    }

    /**
     * For a plain FragmentActivity that is null or has saved its state, nothing happens and the
     * dialog is never shown, with no error.
     */
    public void showSafely(FragmentActivity activity, String tag) {
        // A paused ThinkActivity shows it on its next resume
        if (activity instanceof ThinkActivity) {
            ((ThinkActivity) activity).showDialogFragmentSafely(this, tag);
        } else if (activity != null && !activity.getSupportFragmentManager().isStateSaved()) {
            show(activity.getSupportFragmentManager(), tag);
        }
    }

    /**
     * A null activity is not a ThinkActivity, so it falls to dismissAllowingStateLoss on the
     * fragment itself.
     */
    public void dismissSafely(FragmentActivity activity) {
        if (activity instanceof ThinkActivity) {
            ((ThinkActivity) activity).dismissDialogFragmentSafely(this);
        } else {
            dismissAllowingStateLoss();
        }
    }

    /**
     * One row of the builder's list. create reads only text; id is carried along so that callers
     * can map a clicked position back to their own item.
     */
    public static class ListItemData {
        public int id;
        public String text;

        public ListItemData(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    public static class Builder {
        public Context mContext;
        public CharSequence mTitle;
        /**
         * Read only when mTitle is null. A value of 0 means no title resource.
         */
        public int mTitleResId;
        /**
         * View.INVISIBLE keeps a title view that holds its space even when there is no title text.
         * VISIBLE with no text adds no view at all.
         */
        public int mTitleVisibility = View.VISIBLE;
        public boolean mTitleSingleLine;
        // Layout shown above the title, on the color mImageTitleBgResId
        public int mTitleViewResId;
        public int mImageTitleBgResId;
        /**
         * Wins over mMessageResId when both are set.
         */
        public CharSequence mMessageCharSequence;
        public int mMessageResId;
        public View mContentView;
        public List<ListItemData> mListItems;
        // Told the position of the chosen item
        public DialogInterface.OnClickListener mOnListItemClick;
        /**
         * A value of 0 leaves the positive button out, even when a listener is set. The same holds
         * for the negative pair.
         */
        public int mPositiveButtonTextResId;
        public DialogInterface.OnClickListener mPositiveButtonListener;
        public int mNegativeButtonTextResId;
        public DialogInterface.OnClickListener mNegativeButtonListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleResId) {
            mTitleResId = titleResId;
            return this;
        }

        public Builder setTitleVisibility(int visibility) {
            mTitleVisibility = visibility;
            return this;
        }

        public Builder setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
            mPositiveButtonTextResId = textResId;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textResId, DialogInterface.OnClickListener listener) {
            mNegativeButtonTextResId = textResId;
            mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Builds a new AlertDialog on each call from the current fields. Fields left at 0 or null
         * add nothing.
         */
        public AlertDialog create() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            // Stacks the optional image header above the text title. It becomes the custom title
            // only if at least one child was added.
            LinearLayout titleLayout = new LinearLayout(mContext);
            titleLayout.setOrientation(LinearLayout.VERTICAL);
            if (mTitleViewResId != 0) {
                View imageTitleView = View.inflate(mContext, mTitleViewResId, null);
                if (mImageTitleBgResId != 0) {
                    // The background color resource applies only when a header layout is set; on
                    // its own it does nothing.
                    imageTitleView.setBackgroundColor(ContextCompat.getColor(mContext, mImageTitleBgResId));
                }
                titleLayout.addView(imageTitleView);
            }
            // A directly set title wins over the resource id. For example, mTitle null with
            // mTitleResId set loads that text, and both unset gives null.
            CharSequence title = mTitle == null && mTitleResId != 0 ? mContext.getText(mTitleResId) : mTitle;
            // A null title with View.INVISIBLE still adds an empty TextView, which holds the
            // title's space.
            if (title != null || mTitleVisibility == View.INVISIBLE) {
                // 24 dp, rounded to pixels, pads every side except the bottom.
                int padding = CommonUtils.dpToPx(mContext, 24);
                TextView titleTextView = new TextView(mContext);
                TextViewCompat.setTextAppearance(titleTextView, android.R.style.TextAppearance_Material_Title);
                titleTextView.setPadding(padding, padding, padding, 0);
                titleTextView.setText(title);
                titleTextView.setVisibility(mTitleVisibility);
                if (mTitleSingleLine) {
                    titleTextView.setSingleLine(true);
                    titleTextView.setEllipsize(TextUtils.TruncateAt.END);
                }
                titleLayout.addView(titleTextView);
            }
            // With no children, setCustomTitle is never called, so the builder keeps its default
            // title handling.
            if (titleLayout.getChildCount() > 0) {
                builder.setCustomTitle(titleLayout);
            }

            if (mMessageCharSequence != null) {
                builder.setMessage(mMessageCharSequence);
            } else if (mMessageResId != 0) {
                builder.setMessage(mMessageResId);
            }
            if (mContentView != null) {
                builder.setView(mContentView);
            }
            // The texts keep the order of mListItems, so the position a click reports indexes
            // straight back into that list, for example to read its id.
            if (mListItems != null) {
                CharSequence[] texts = new CharSequence[mListItems.size()];
                for (int i = 0; i < texts.length; i++) {
                    texts[i] = mListItems.get(i).text;
                }
                builder.setItems(texts, mOnListItemClick);
            }
            // A text resource of 0 skips the button, so a listener set without text is ignored.
            if (mPositiveButtonTextResId != 0) {
                builder.setPositiveButton(mPositiveButtonTextResId, mPositiveButtonListener);
            }
            if (mNegativeButtonTextResId != 0) {
                builder.setNegativeButton(mNegativeButtonTextResId, mNegativeButtonListener);
            }
            return builder.create();
        }
    }
}
