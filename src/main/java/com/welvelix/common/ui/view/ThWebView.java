/*
 * A WebView that answers JavaScript alert, confirm, prompt and beforeunload calls, and geolocation
 * permission prompts, with dialogs built by ThinkDialogFragment.Builder. The chrome client is
 * installed only when the view is created from a FragmentActivity. The client holds that activity
 * weakly. Every callback first checks that the activity still exists and, for a ThinkActivity,
 * that it is not paused; otherwise it cancels or drops the request. The destroy method stops
 * loading, detaches the view and then destroys it.
 */
package com.welvelix.common.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ThLog;
import com.welvelix.common.activity.ThinkActivity;
import com.welvelix.common.ui.R;
import com.welvelix.common.ui.dialog.ThinkDialogFragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * WebView that shows JavaScript dialogs and geolocation prompts with ThinkDialogFragment.
 */
public class ThWebView extends WebView {
    @SuppressWarnings("unused")
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(
            ""));

    public ThWebView(Context context) {
        // On API 22 and below, create the WebView with a fresh configuration context
        super(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1 ? context.createConfigurationContext(new Configuration()) : context);

        // Any other context keeps the WebView's default chrome client, so none of the dialogs
        // below appear.
        if (context instanceof FragmentActivity) {
            setWebChromeClient(new BaseWebChromeClient((FragmentActivity) context));
        }

        // Focus, including focus by touch, is switched on only for the same old API levels that
        // receive the configuration context above.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            setFocusable(true);
            setFocusableInTouchMode(true);
        }
    }

    /**
     * Static reflective handle. When non-null, destroy uses it to set the static field it refers
     * to back to null.
     */
    public static Field sConfigCallback;

    static {
        int sdkInt = Build.VERSION.SDK_INT;
    }

    @Override
    public void destroy() {
        stopLoading();
        // The view is removed from its parent and emptied of children before super.destroy, so it
        // is out of the hierarchy when the WebView is torn down.
        ViewGroup parent = (ViewGroup) this.getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        removeAllViews();
        super.destroy();
        try {
            if (sConfigCallback != null) {
                sConfigCallback.set(null, null);
            }
        } catch (Exception e) {
            // Any reflection failure is rethrown unchecked, after the WebView itself has already
            // been destroyed.
            throw new RuntimeException(e);
        }
    }

    public static class BaseWebChromeClient extends WebChromeClient {
        /**
         * A weak reference, so the client does not keep the activity from being collected. Each
         * callback reads it again and handles null.
         */
        public WeakReference<FragmentActivity> mActivityWeakReference;
        /**
         * The last geolocation dialog shown, kept so that the hide callback can dismiss it.
         */
        public AlertDialog mGeoPermissionDialog;

        public BaseWebChromeClient(FragmentActivity activity) {
            mActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            final Activity activity = mActivityWeakReference.get();
            // When the activity is gone or paused, the prompt returns without invoking the
            // callback, so the origin gets no answer.
            if (activity == null) {
                return;
            }

            if (activity instanceof ThinkActivity && ((ThinkActivity) activity).isPaused()) {
                return;
            }

            ThinkDialogFragment.Builder builder = new ThinkDialogFragment.Builder(activity);
            builder.setTitle(R.string.geo_location_title);
            builder.mMessageCharSequence = activity.getString(R.string.geo_location_message, origin);
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The third argument, true, asks WebView to remember the decision for this
                    // origin, for both accept and decline.
                    callback.invoke(origin, true, true);
                }
            });
            builder.setNegativeButton(R.string.decline, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, false, true);
                }
            });
            mGeoPermissionDialog = builder.create();
            // Not cancelable, so the back key cannot close it without an answer. Only the buttons
            // or the hide callback remove it.
            mGeoPermissionDialog.setCancelable(false);
            mGeoPermissionDialog.setOwnerActivity(activity);
            mGeoPermissionDialog.show();
        }

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            if (mGeoPermissionDialog != null && mGeoPermissionDialog.isShowing()) {
                mGeoPermissionDialog.dismiss();
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // Returning true tells WebView that this client handles the dialog, so each path must
            // answer the JsResult; the early exits cancel it.
            FragmentActivity activity = mActivityWeakReference.get();
            if (activity == null) {
                result.cancel();
                return true;
            }

            if (activity instanceof ThinkActivity && ((ThinkActivity) activity).isPaused()) {
                result.cancel();
                return true;
            }

            ThinkDialogFragment.Builder builder = new ThinkDialogFragment.Builder(activity);
            builder.setTitleVisibility(View.GONE);
            builder.mMessageCharSequence = message;
            builder.setPositiveButton(R.string.ok, null);

            Dialog dialog = builder.create();
            // A FragmentActivity is always an Activity, so this check always passes when reached.
            if (activity instanceof Activity) {
                dialog.setOwnerActivity(activity);
            }
            dialog.show();
            // Confirmed as soon as the dialog is shown, so the page script resumes without waiting
            // for OK.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, final JsResult result) {
            FragmentActivity activity = mActivityWeakReference.get();
            if (activity == null) {
                result.cancel();
                return true;
            }

            if (activity instanceof ThinkActivity && ((ThinkActivity) activity).isPaused()) {
                result.cancel();
                return true;
            }

            ThinkDialogFragment.Builder builder = new ThinkDialogFragment.Builder(activity);
            builder.setTitleVisibility(View.GONE);
            builder.mMessageCharSequence = message;
            builder.setPositiveButton(R.string.ok, null);

            Dialog dialog = builder.create();
            if (activity instanceof Activity) {
                dialog.setOwnerActivity(activity);
            }
            dialog.show();
            // Confirming a beforeunload answer lets the navigation proceed. It is confirmed right
            // after showing, so the message is informational and OK does not decide anything.
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            FragmentActivity activity = mActivityWeakReference.get();
            if (activity == null) {
                result.cancel();
                return true;
            }

            if (activity instanceof ThinkActivity && ((ThinkActivity) activity).isPaused()) {
                result.cancel();
                return true;
            }

            ThinkDialogFragment.Builder builder = new ThinkDialogFragment.Builder(activity);
            // The page URL serves as the title, kept to one line so a long URL does not push the
            // message down.
            builder.mTitle = url;
            builder.mTitleSingleLine = true;
            builder.mMessageCharSequence = message;
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });

            Dialog dialog = builder.create();
            // Back or an outside touch closes the dialog without a button, which answers cancel
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            // Unlike the alert path, the owner is set without a type check, since the activity is
            // already known to be non-null.
            dialog.setOwnerActivity(activity);
            dialog.show();
            return true;
        }

        @Override
        public boolean onJsPrompt(final WebView view, final String url, final String message, final String defaultValue, final JsPromptResult result) {
            FragmentActivity activity = mActivityWeakReference.get();
            if (activity == null) {
                result.cancel();
                return true;
            }

            if (activity instanceof ThinkActivity && ((ThinkActivity) activity).isPaused()) {
                result.cancel();
                return true;
            }

            // The prompt uses its own layout with a message view and an editable field, passed to
            // the builder as the content view instead of a plain message.
            View contentView = View.inflate(activity, R.layout.dialog_prompt, null);
            ((TextView) contentView.findViewById(R.id.tv_message)).setText(message);
            final EditText etValue = contentView.findViewById(R.id.et_value);
            // Pre-filling with the page's default value means pressing OK without typing returns
            // that value.
            etValue.setText(defaultValue);

            ThinkDialogFragment.Builder builder = new ThinkDialogFragment.Builder(activity);
            builder.setTitle(R.string.new_folder);
            builder.mContentView = contentView;
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Returns the current text of the field, which may be empty but comes from
                    // toString, so it is not null.
                    result.confirm(etValue.getText().toString());
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });

            Dialog dialog = builder.create();
            // Back or an outside touch closes the dialog without a button, which answers cancel
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    result.cancel();
                }
            });
            dialog.setOwnerActivity(activity);
            dialog.show();
            return true;
        }
    }
}
