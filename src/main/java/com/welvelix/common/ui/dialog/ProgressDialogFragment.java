/*
 * Shows a progress dialog with a circular bar, a message, an optional sub-message, a link and
 * cancel, done and second buttons, and can switch to a result view with a success, failed or
 * warning icon. Its settings come from a Parcelable Parameter, read from the fragment arguments on
 * first creation and from the saved state after recreation; onCreateView builds the whole view
 * from it. refreshProgressValue and setMessage push later changes to the views, so they need
 * onCreateView to have run first. User actions reach the host through ProgressDialogListener.
 * After recreation, a host Activity that implements ProgressDialogBinder reconnects the listener,
 * or the dialog closes itself if its task is gone.
 */
package com.welvelix.common.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.Selection;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.welvelix.common.ui.ProgressState;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.view.CircularProgressBar;
import com.welvelix.common.util.CommonUtils;

public class ProgressDialogFragment extends ThinkDialogFragment {
    public TextView mMessageTextView;

    /**
     * When greater than zero, limits the sub-message to this many lines and ends longer text with
     * an ellipsis.
     */
    public int mSubMessageLines;
    public CircularProgressBar mCircularProgressBar;
    public TextView mPercentageTextView;
    public TextView mProgressValueTextView;
    public Button mCancelButton;
    public Button mDoneButton;
    public Button mSecondButton;

    /**
     * Holds all display settings; it is saved and restored as a whole, so it must not be null once
     * onCreateView has run.
     */
    public Parameter mParameter;

    public TextView mSubMessageTextView;
    public TextView mLinkButtonTextView;
    public ImageView mResultStatusImageView;
    /**
     * True once the dialog shows its result view; it is saved with the state, and it makes
     * cancel() do nothing.
     */
    public boolean mShowResult;
    /**
     * Chooses the result icon. SUCCESS is the default and its int value is stored across
     * recreation.
     */
    public ProgressState mDialogState = ProgressState.SUCCESS;

    /**
     * Key used after recreation to ask the ProgressDialogBinder activity for the listener again,
     * since the listener object itself is not saved.
     */
    public String mListenerId;
    public ProgressDialogFragment.ProgressDialogListener mProgressDialogListener;
    /**
     * Kept so that onDismiss can close a cancel confirmation that is still open.
     */
    public AlertDialog mConfirmDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SystemClock.elapsedRealtime();
        // A fresh dialog reads only the Parameter from its arguments. A recreated one also
        // restores the listener id, the result flag and the result state.
        if (savedInstanceState == null) {
            Bundle args = this.getArguments();
            if (args != null) {
                this.mParameter = args.getParcelable("parameter");
            }
        } else {
            this.mParameter = savedInstanceState.getParcelable("parameter");
            this.mListenerId = savedInstanceState.getString("listener_id");
            this.mShowResult = savedInstanceState.getBoolean("is_result_view");
            this.mDialogState = ProgressState.valueOf(savedInstanceState.getInt("dialog_state"));
        }

        // Falls back to defaults, so an indeterminate bar with a cancel button, when no Parameter
        // was given.
        if (this.mParameter == null) {
            this.mParameter = new ProgressDialogFragment.Parameter();
        }

        // Auto mode picks the bar style from max. A max of 0 or 1 gives a spinner, while a max of
        // 50 shows a percentage.
        if (this.mParameter.autoIndeterminateOnly) {
            if (this.mParameter.max <= 1L) {
                this.mParameter.indeterminateOnly = true;
            } else {
                this.mParameter.indeterminateOnly = false;
            }
        }

        View view = inflater.inflate(R.layout.th_dialog_progress, container);
        this.mMessageTextView = view.findViewById(R.id.tv_message);
        this.mCircularProgressBar = view.findViewById(R.id.cpb_line);
        this.mPercentageTextView = view.findViewById(R.id.tv_percentage);
        this.mProgressValueTextView = view.findViewById(R.id.tv_progress_value);
        this.mSubMessageTextView = view.findViewById(R.id.tv_sub_message);
        this.mCancelButton = view.findViewById(R.id.btn_cancel);
        this.mDoneButton = view.findViewById(R.id.btn_done);
        this.mSecondButton = view.findViewById(R.id.btn_second_button);
        // -1 is the "not set" value from the Parameter constructor and keeps the bar's own color.
        if (this.mParameter.progressColor != -1) {
            this.mCircularProgressBar.setProgressColor(this.mParameter.progressColor);
        }

        if (this.mSubMessageLines > 0) {
            this.mSubMessageTextView.setLines(this.mSubMessageLines);
            this.mSubMessageTextView.setEllipsize(TextUtils.TruncateAt.END);
        }

        FrameLayout vExtendAreaTop = view.findViewById(R.id.v_extend_area_top);
        FrameLayout vExtendAreaBottom = view.findViewById(R.id.v_extend_area_bottom);
        this.mResultStatusImageView = view.findViewById(R.id.iv_result);
        this.mLinkButtonTextView = view.findViewById(R.id.tv_link_button);
        view.setKeepScreenOn(this.mParameter.keepScreenOn);

        // Maps the cancel settings to back-key behaviour and button visibility. Not cancelable
        // blocks both. Button shows the button but ignores back. BackKey allows back and hides the
        // button. ButtonAndBackKey allows both.
        if (!this.mParameter.cancelable) {
            this.setCancelable(false);
            this.mCancelButton.setVisibility(View.GONE);
        } else if (this.mParameter.cancelType == CancelType.Button) {
            this.setCancelable(false);
            this.mCancelButton.setVisibility(View.VISIBLE);
        } else {
            this.setCancelable(true);
            if (this.mParameter.cancelType == CancelType.BackKey) {
                this.mCancelButton.setVisibility(View.GONE);
            } else {
                this.mCancelButton.setVisibility(View.VISIBLE);
            }
        }

        // The link is a single ClickableSpan over the whole text. It needs LinkMovementMethod, or
        // taps would not reach the span.
        if (!TextUtils.isEmpty(this.mParameter.linkButtonText)) {
            this.mLinkButtonTextView.setMovementMethod(LinkMovementMethod.getInstance());
            this.mLinkButtonTextView.setClickable(true);
            final SpannableString spannableString = new SpannableString(this.mParameter.linkButtonText);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mProgressDialogListener != null) {
                        String tag = mParameter.linkButtonTag;
                        ProgressDialogFragment.this.mProgressDialogListener.onProgressLinkButtonClick(ProgressDialogFragment.this, tag);
                    }
                    // Resets the selection after the click so the span does not stay marked as
                    // selected.
                    Selection.setSelection(spannableString, 0);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    Context context = ProgressDialogFragment.this.getContext();
                    // Recolors the link on every draw with the color resource CommonUtils picks
                    // from the theme attribute colorThSecondary and th_clickable_span.
                    ds.setColor(ContextCompat.getColor(context, CommonUtils.getColorResIdOfAttr(context, R.attr.colorThSecondary, R.color.th_clickable_span)));
                }
            };
            spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            this.mLinkButtonTextView.setText(spannableString);
            // A transparent highlight stops a colored box from flashing behind the link when it is
            // tapped.
            this.mLinkButtonTextView.setHighlightColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }

        this.mResultStatusImageView.setVisibility(View.GONE);
        this.mCircularProgressBar.setVisibility(View.VISIBLE);
        this.mCircularProgressBar.setIndeterminate(this.mParameter.indeterminateOnly);
        // The bar always works in percent (0 to 100), whatever max is. With progress 3 and max 8,
        // 300 / 8 gives 37 in integer division.
        if (!this.mParameter.indeterminateOnly) {
            this.mCircularProgressBar.setMax(100);
            if (this.mParameter.max > 0L) {
                this.mCircularProgressBar.setProgress((int) (this.mParameter.progress * 100L / this.mParameter.max));
            }
        }

        this.mPercentageTextView.setVisibility(this.mParameter.indeterminateOnly ? View.GONE : View.VISIBLE);
        this.mProgressValueTextView.setVisibility(this.mParameter.indeterminateOnly ? View.GONE : View.VISIBLE);
        if (this.mParameter.hideProgressValue) {
            this.mProgressValueTextView.setVisibility(View.GONE);
        }

        this.mSubMessageTextView.setVisibility(View.GONE);
        this.mCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The cancel button does not cancel at once. It opens a yes/no confirmation, and
                // only "yes" calls cancel(), which informs the listener.
                ThinkDialogFragment.Builder builder = new ThinkDialogFragment.Builder(ProgressDialogFragment.this.getActivity());
                builder.setTitle(R.string.cancel);
                builder.mMessageResId = R.string.th_cancel_confirm;
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ProgressDialogFragment.this.cancel();
                    }
                });
                builder.setNegativeButton(R.string.no, null);
                ProgressDialogFragment.this.mConfirmDialog = builder.create();
                ProgressDialogFragment.this.mConfirmDialog.setOwnerActivity(ProgressDialogFragment.this.getActivity());
                ProgressDialogFragment.this.mConfirmDialog.show();
            }
        });
        this.mDoneButton.setVisibility(View.GONE);
        this.mDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ProgressDialogFragment.this.dismissSafely(ProgressDialogFragment.this.getActivity());
            }
        });
        // Fills the percentage and "progress/max" texts, which the bar setup above leaves empty.
        this.refreshProgressValue();
        this.mMessageTextView.setText(this.mParameter.message);

        // The result view hides every progress and cancel element and shows only the message, the
        // status icon and the done button. It also makes the dialog cancelable so back can close
        // it.
        if (this.mShowResult) {
            this.mMessageTextView.setText(this.mParameter.message);
            this.mDoneButton.setVisibility(View.VISIBLE);
            this.mCancelButton.setVisibility(View.GONE);
            this.mPercentageTextView.setVisibility(View.GONE);
            this.mCircularProgressBar.setVisibility(View.GONE);
            this.mProgressValueTextView.setVisibility(View.GONE);
            this.mSubMessageTextView.setVisibility(View.GONE);
            this.mLinkButtonTextView.setVisibility(View.GONE);
            this.mResultStatusImageView.setVisibility(View.VISIBLE);
            this.mSecondButton.setVisibility(View.GONE);
            int resId = R.drawable.th_ic_vector_success;
            // State order: success, failed, warning
            switch (this.mDialogState) {
                case FAILED:
                    resId = R.drawable.th_ic_vector_failed;
                    break;
                case WARNING:
                    resId = R.drawable.th_ic_vector_warning;
            }
            this.mResultStatusImageView.setImageResource(resId);
            this.setCancelable(true);
        }

        // Recreation check: a ProgressDialogBinder host is asked whether the task with this taskId
        // still runs. If it does not, dismissal is posted to a Handler so it runs after view
        // creation instead of during it. If it does, the listener is fetched again by id.
        if (savedInstanceState != null) {
            Activity activity = this.getActivity();
            if (activity instanceof ProgressDialogFragment.ProgressDialogBinder) {
                ProgressDialogFragment.ProgressDialogBinder binder = (ProgressDialogFragment.ProgressDialogBinder)activity;
                boolean validTask = binder.isTaskPerforming(this.mParameter.taskId);
                if (!validTask) {
                    (new Handler()).post(new Runnable() {
                        public void run() {
                            ProgressDialogFragment.this.dismissSafely(ProgressDialogFragment.this.getActivity());
                        }
                    });
                } else if (this.mListenerId != null) {
                    this.mProgressDialogListener = binder.getProgressDialogListener(this.mListenerId);
                }
            }
        }

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.cancel();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closes the confirmation first so it does not outlive the progress dialog. Then it tells
        // the listener before calling the superclass.
        if (this.mConfirmDialog != null && this.mConfirmDialog.isShowing()) {
            this.mConfirmDialog.dismiss();
        }

        if (this.mProgressDialogListener != null) {
            this.mProgressDialogListener.onProgressDismiss(this);
        }

        super.onDismiss(dialog);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("parameter", this.mParameter);
        outState.putString("listener_id", this.mListenerId);
        outState.putBoolean("is_result_view", this.mShowResult);
        outState.putInt("dialog_state", this.mDialogState.mValue);
        super.onSaveInstanceState(outState);
    }

    /**
     * Recomputes auto mode on each call, since callers may change max while the dialog is shown,
     * and it keeps the percentage view in step. Texts and bar are updated only for a determinate
     * bar with max above zero. With progress 25 and max 200, this gives 12 percent and "25/200".
     */
    public final void refreshProgressValue() {
        if (this.mParameter.autoIndeterminateOnly) {
            if (this.mParameter.max <= 1L) {
                this.mParameter.indeterminateOnly = true;
            } else {
                this.mParameter.indeterminateOnly = false;
            }

            this.mCircularProgressBar.setIndeterminate(this.mParameter.indeterminateOnly);
            this.mPercentageTextView.setVisibility(this.mParameter.indeterminateOnly ? View.GONE : View.VISIBLE);
        }

        if (!this.mParameter.indeterminateOnly && this.mParameter.max > 0L) {
            int percentValue = (int)(this.mParameter.progress * 100L / this.mParameter.max);
            this.mPercentageTextView.setText(this.getString(R.string.th_percentage_text, percentValue));
            this.mCircularProgressBar.setProgress(percentValue);
            String progressValue = this.mParameter.progress + "/" + this.mParameter.max;
            this.mProgressValueTextView.setText(progressValue);
        }

    }

    /**
     * Stores the text in the Parameter too, so it survives recreation. It writes straight to the
     * view, so it needs onCreateView to have run.
     */
    public void setMessage(String message) {
        this.mParameter.message = message;
        this.mMessageTextView.setText(this.mParameter.message);
    }

    /**
     * An empty or null sub-message hides the view instead of showing a blank line. The text is not
     * kept in the Parameter, so it is lost on recreation.
     */
    public void setSubMessage(String subMsg) {
        if (TextUtils.isEmpty(subMsg)) {
            this.mSubMessageTextView.setVisibility(View.GONE);
        } else {
            this.mSubMessageTextView.setVisibility(View.VISIBLE);
            this.mSubMessageTextView.setText(subMsg);
        }

    }

    /**
     * Does nothing once the result view is shown, so a late back press or confirmation cannot
     * report a cancel for a finished task.
     */
    public final void cancel() {
        if (!this.mShowResult) {
            if (this.mProgressDialogListener != null) {
                this.mProgressDialogListener.onProgressCancelButtonClick(this);
            }

        }
    }

    /**
     * Settings passed in the fragment arguments. The field defaults here are the ones a dialog
     * gets when it has no arguments.
     */
    public static class Parameter implements Parcelable {
        public String taskId;
        public String message;
        public long progress = 0L;
        public long max = 0L;
        public boolean cancelable = false;
        public ProgressDialogFragment.CancelType cancelType;
        public boolean indeterminateOnly;
        public boolean autoIndeterminateOnly;
        public boolean hideProgressValue;
        public boolean keepScreenOn;
        public long minDurationBeforeShowResult;
        public int progressColor;
        public String linkButtonText;
        public String linkButtonTag;

        public Parameter() {
            this.cancelType = CancelType.Button;
            this.indeterminateOnly = true;
            this.autoIndeterminateOnly = true;
            this.hideProgressValue = false;
            this.keepScreenOn = false;
            this.minDurationBeforeShowResult = 1500L;
            this.progressColor = -1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.taskId);
            dest.writeString(this.message);
            dest.writeLong(this.progress);
            dest.writeLong(this.max);
            dest.writeByte((byte)(this.cancelable ? 1 : 0));
            // cancelType is stored as its ordinal, so reordering the CancelType constants would
            // change the meaning of saved values.
            dest.writeInt(this.cancelType.ordinal());
            dest.writeByte((byte)(this.indeterminateOnly ? 1 : 0));
            dest.writeByte((byte)(this.hideProgressValue ? 1 : 0));
            dest.writeString(this.linkButtonText);
            dest.writeString(this.linkButtonTag);
            dest.writeByte((byte)(this.keepScreenOn ? 1 : 0));
            dest.writeLong(this.minDurationBeforeShowResult);
            dest.writeInt(this.progressColor);
        }


        public static final Creator<Parameter> CREATOR = new Creator<Parameter>() {
            public Parameter createFromParcel(Parcel source) {
                return new Parameter(source);
            }

            public Parameter[] newArray(int size) {
                return new Parameter[size];
            }
        };

        public Parameter(Parcel in) {
            // Sets the defaults before reading. Of these, only autoIndeterminateOnly is not
            // overwritten by the stream, so it is always true after unparceling.
            this.cancelable = false;
            this.cancelType = CancelType.Button;
            this.indeterminateOnly = true;
            this.autoIndeterminateOnly = true;
            this.hideProgressValue = false;
            this.keepScreenOn = false;
            this.minDurationBeforeShowResult = 1500L;
            this.progressColor = -1;
            this.taskId = in.readString();
            this.message = in.readString();
            this.progress = in.readLong();
            this.max = in.readLong();
            this.cancelable = in.readByte() != 0;
            this.cancelType = CancelType.values()[in.readInt()];
            this.indeterminateOnly = in.readByte() != 0;
            this.hideProgressValue = in.readByte() != 0;
            this.linkButtonText = in.readString();
            this.linkButtonTag = in.readString();
            this.keepScreenOn = in.readByte() != 0;
            this.minDurationBeforeShowResult = in.readLong();
            this.progressColor = in.readInt();
        }
    }

    /**
     * Chooses how the user may cancel; its effect is mapped in onCreateView and applies only when
     * cancelable is true.
     */
    public enum CancelType {
        Button,
        BackKey,
        ButtonAndBackKey
    }

    /**
     * Callbacks to the host for cancel requests, link taps with the Parameter's linkButtonTag, and
     * dismissal.
     */
    public interface ProgressDialogListener {
        void onProgressCancelButtonClick(ProgressDialogFragment progressDialogFragment);

        void onProgressLinkButtonClick(ProgressDialogFragment progressDialogFragment, String linkTag);

        void onProgressDismiss(ProgressDialogFragment progressDialogFragment);

        String getId();
    }

    /**
     * Implemented by the host Activity so that a recreated dialog can check its task by taskId and
     * get its listener back by listener id.
     */
    public interface ProgressDialogBinder {
        boolean isTaskPerforming(String taskId);

        ProgressDialogFragment.ProgressDialogListener getProgressDialogListener(String listenerId);
    }
}
