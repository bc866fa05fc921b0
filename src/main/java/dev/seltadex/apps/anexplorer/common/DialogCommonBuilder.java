/*
 * Chained setters fill public fields, and only create() turns them into an AlertDialog. A field
 * set before create() takes effect; changing a field afterwards does not reach a dialog already
 * built. mCancelable controls both back-key cancelling and touch-outside cancelling.
 */
package dev.seltadex.apps.anexplorer.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * Builds the app's alert dialogs: a title, a message (with a spinning progress when
 * indeterminate) or a custom view, and up to two buttons.
 */
public class DialogCommonBuilder {
    public final Context mBuilderContext;
    public CharSequence mTitle;
    public CharSequence mMessage;
    public View mCustomView;
    /**
     * Cancelable unless cleared; create() applies it to the back key and to touches outside the
     * dialog.
     */
    public boolean mCancelable = true;
    /**
     * When true, create() shows the progress layout with mMessage inside it and ignores
     * mCustomView.
     */
    public boolean mIndeterminate;
    /**
     * A string resource id; 0, the default, means create() adds no positive button.
     */
    public int mPositiveButtonText;
    public DialogInterface.OnClickListener mPositiveButtonListener;
    public int mNegativeButtonText;
    public DialogInterface.OnClickListener mNegativeButtonListener;

    public DialogCommonBuilder(Context context) {
        mBuilderContext = context;
    }

    /**
     * The string is resolved at once. The title and message can also be assigned as CharSequence
     * directly through the public fields.
     */
    public DialogCommonBuilder setTitle(int titleId) {
        mTitle = mBuilderContext.getString(titleId);
        return this;
    }

    public DialogCommonBuilder setMessage(int messageId) {
        mMessage = mBuilderContext.getString(messageId);
        return this;
    }

    public DialogCommonBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        mPositiveButtonText = textId;
        mPositiveButtonListener = listener;
        return this;
    }

    public DialogCommonBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        mNegativeButtonText = textId;
        mNegativeButtonListener = listener;
        return this;
    }

    public Dialog create() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mBuilderContext);
        builder.setTitle(mTitle);
        builder.setCancelable(mCancelable);
        // The three content cases exclude each other: the progress layout wins, then a custom view
        // with the message, else the plain message.
        if (mIndeterminate) {
            final View view = LayoutInflater.from(mBuilderContext).inflate(R.layout.launch_dialog_progress, null);
            ((TextView) view.findViewById(android.R.id.message)).setText(mMessage);
            builder.setView(view);
        } else if (mCustomView != null) {
            builder.setView(mCustomView);
            builder.setMessage(mMessage);
        } else {
            builder.setMessage(mMessage);
        }
        if (mPositiveButtonText != 0) {
            builder.setPositiveButton(mPositiveButtonText, mPositiveButtonListener);
        }
        if (mNegativeButtonText != 0) {
            builder.setNegativeButton(mNegativeButtonText, mNegativeButtonListener);
        }
        final AlertDialog dialog = builder.create();
        // With mCancelable false, neither the back key nor a touch outside closes the dialog.
        dialog.setCanceledOnTouchOutside(mCancelable);
        return dialog;
    }
}
