/*
 * Shows an app-update prompt built from an UpdateController.VersionInfo that travels as a
 * Parcelable fragment argument: buildArguments packs it under a key, and onCreateDialog reads it
 * back under the same key. The dialog shows either a list of description lines in a custom view or
 * a plain title and message. A positive click branches on the update mode to open a URL or the
 * market page, start a foreground download service, or hand a downloaded APK to the package
 * installer. A negative click is passed to UpdateController, and onStart recolors the negative
 * button once the dialog is shown.
 */
package com.welvelix.common.appupdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.welvelix.common.ui.dialog.ThinkDialogFragment;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateDialogFragment extends ThinkDialogFragment {
    /**
     * The "versionInfo" key must match the one onCreateDialog reads, or the dialog finds no data
     * and dismisses itself.
     */
    public static Bundle buildArguments(UpdateController.VersionInfo versionInfo) {
        Bundle args = new Bundle();
        args.putParcelable("versionInfo", versionInfo);
        return args;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments, a detached fragment or absent version info each return the inherited
        // empty dialog and dismiss instead of building the prompt.
        if(args == null) {
            return returnEmptyDialogAndDismiss();
        }
        Activity activity = getActivity();
        if(activity == null) {
            return returnEmptyDialogAndDismiss();
        }
        UpdateController.VersionInfo versionInfo = args.getParcelable("versionInfo");
        if(versionInfo == null) {
            return returnEmptyDialogAndDismiss();
        }

        View dialogView = View.inflate(activity, R.layout.dialog_update, null);

        // Only DownloadBackground uses the install label, since in that mode the APK is already on
        // disk; OpenUrl and DownloadForeground keep the update label.
        int positiveButtonTextResId = R.string.update;
        if (versionInfo.updateMode == UpdateController.UpdateMode.DownloadBackground) {
            positiveButtonTextResId = R.string.install;
        }

        ThinkDialogFragment.Builder builder = new Builder(getActivity());
        builder.mTitleViewResId = R.layout.dialog_title_view;
        builder.mImageTitleBgResId = R.color.white;
        builder.setPositiveButton(positiveButtonTextResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The controller must be initialised before a click: a null mInitParamCallback
                // makes the click throw IllegalStateException before any mode is handled.
                UpdateController controller = UpdateController.getInstance();
                Fragment fragment = UpdateDialogFragment.this;
                if (controller.mInitParamCallback == null) {
                    throw new IllegalStateException("Not inited");
                }
                if (versionInfo == null || fragment == null) {
                    return;
                }
                // The click can arrive after the fragment is detached, and then there is no
                // activity to launch from, so nothing happens.
                Activity hostActivity = fragment.getActivity();
                if (hostActivity == null) {
                    return;
                }
                UpdateController.UpdateMode updateMode = versionInfo.updateMode;
                if (updateMode == UpdateController.UpdateMode.OpenUrl) {
                    if (!TextUtils.isEmpty(versionInfo.downloadUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.downloadUrl));
                        // NEW_TASK lets the viewer start in its own task; if no app can handle the
                        // URL, the exception is only logged.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            hostActivity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            UpdateController.gDebug.e("Exception when open url", e);
                        }
                    } else {
                        // No url given, open the app page in the market instead
                        CommonUtils.goToMarket(hostActivity, hostActivity.getApplicationContext().getPackageName(),
                                null, null, null, true);
                    }
                } else if (updateMode == UpdateController.UpdateMode.DownloadForeground) {
                    // Both a download URL and an MD5 are required; without either one the click
                    // only logs an error and no download starts.
                    if (!TextUtils.isEmpty(versionInfo.downloadUrl) && !TextUtils.isEmpty(versionInfo.MD5)) {
                        // apkFilePath is filled in on the same VersionInfo before it is handed to
                        // the service, so the service receives the target path along with the URL
                        // and checksum.
                        versionInfo.apkFilePath = UpdateController.buildDownloadFilePath(
                                hostActivity.getApplicationContext(), versionInfo.downloadUrl);
                        DownloadForegroundService4Update.startDownloadApk(hostActivity.getApplicationContext(),
                                versionInfo);
                    } else {
                        UpdateController.gDebug.e("No downloadUrl or md5 information for update");
                    }
                } else if (updateMode == UpdateController.UpdateMode.DownloadBackground) {
                    // The apk is already downloaded, start installing it
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // apkFilePath must already be set here, since new File(null) throws
                    // NullPointerException; the read grant lets the installer open the file URI.
                    intent.setDataAndType(AndroidUtils.getFileUri(hostActivity, new File(versionInfo.apkFilePath)),
                            "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    hostActivity.startActivity(intent);
                }
            }
        });
        // The negative label is skip when the controller reports this version as skippable,
        // otherwise not now; either way the click goes to onUpdateNegativeButtonClick.
        builder.setNegativeButton(UpdateController.getInstance().isVersionSkippable(versionInfo) ? R.string.skip : R.string.not_now,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateController.getInstance().onUpdateNegativeButtonClick(UpdateDialogFragment.this,
                                versionInfo);
                    }
                });

        // With at least one description line, each line becomes a one-entry map under
        // "ItemMessage" that SimpleAdapter binds to the row text view, so two lines give two rows;
        // the version name goes into the custom view's title.
        if (versionInfo.descriptions != null && versionInfo.descriptions.length > 0) {
            ListView lvUpdate = dialogView.findViewById(R.id.lv_update);
            String[] from = {"ItemMessage"};
            int[] to = {R.id.tv_list_item_update_content};

            List<Map<String, String>> data = new ArrayList<>();
            for (String message : versionInfo.descriptions) {
                Map<String, String> itemData = new HashMap<>();
                itemData.put("ItemMessage", message);
                data.add(itemData);
            }

            SimpleAdapter simpleAdapter = new SimpleAdapter(getActivity(), data,
                    R.layout.dialog_update_item, from, to);
            simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    // Returning true marks non-null data as handled here; null returns false, so
                    // SimpleAdapter falls back to its own binding.
                    if (null != data) {
                        if (view.getId() == R.id.tv_list_item_update_content) {
                            ((TextView) view).setText((String) data);
                        }
                    } else {
                        return false;
                    }
                    return true;
                }
            });
            lvUpdate.setAdapter(simpleAdapter);

            TextView titleTextView = dialogView.findViewById(R.id.tv_title);
            titleTextView.setText(getString(R.string.update_title_with_version, versionInfo.versionName));
            builder.mContentView = dialogView;
        } else {
            // With no description lines, the builder's standard title and a generic message are
            // used and the custom view is not attached.
            String title = getString(R.string.update_title_with_version, versionInfo.versionName);
            String message = getString(R.string.dialog_message_update_new_version);
            builder.mTitle = title;
            builder.mMessageCharSequence = message;
        }

        return builder.create();
    }

    @Override
    public void onStart() {
        // Dialog buttons exist only once super.onStart has shown the dialog, so the color change
        // must follow that call; the cast assumes the builder produced an androidx AlertDialog.
        super.onStart();
        Context context = getContext();
        if (context != null) {
            AlertDialog dialog = (AlertDialog) getDialog();
            int darkGrayColor = ContextCompat.getColor(context, R.color.th_text_gray);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(darkGrayColor);
        }
    }
}
