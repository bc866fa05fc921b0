/*
 * Decides whether to offer an app update by reading an update record from remote config and
 * comparing its version code with the installed build, then either shows an update dialog or
 * starts a background apk download. check parses the record into a VersionInfo, drops versions
 * that are not newer or were skipped, and routes by UpdateMode. The download callbacks then save
 * or clear the result. Downloaded-apk details live in the ConfigProxy store, where
 * checkBackgroundDownloadedApk reads them back on a later launch and resetUpdateInfo clears them.
 * mInitParamCallback must be non-null before check, isVersionSkippable or
 * checkBackgroundDownloadedApk, or they throw IllegalStateException.
 */
package com.welvelix.common.appupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ThLog;
import com.welvelix.common.remoteconfig.AppRemoteConfigController;
import com.welvelix.common.remoteconfig.RemoteConfigKey;
import com.welvelix.common.remoteconfig.ThJSONArray;
import com.welvelix.common.remoteconfig.ThJSONObject;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.CommonUtils;
import com.welvelix.common.util.FileUtils;

import dev.seltadex.apps.anexplorer.BuildConfig;
import dev.seltadex.apps.anexplorer.common.ConfigProxy;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Check, download, update apk.
 */
public class UpdateController {

    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));

    /**
     * Singleton holder; volatile so the double-checked locking in getInstance publishes a fully
     * built instance to other threads.
     */
    public static volatile UpdateController gInstance;
    /**
     * Only its presence is required: check, isVersionSkippable and checkBackgroundDownloadedApk
     * throw IllegalStateException while it is null.
     */
    public UpdateInitParamCallback mInitParamCallback;

    /**
     * Persistent key-value store built with the name "UpdateController". It holds the skip marker,
     * the last check time and the downloaded-apk record under the CONFIG_NAME_* keys.
     */
    public ConfigProxy mConfigProxy = new ConfigProxy("UpdateController");

    /**
     * Returns quietly for a null or finishing activity, when remote config is not ready, when the
     * record is absent, when the version is not newer, or when it was skipped. Otherwise it acts
     * on the update mode.
     */
    public final void check(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (mInitParamCallback == null) {
            throw new IllegalStateException("Not inited");
        }

        final Context context = activity.getApplicationContext();
        mInitParamCallback.getVersionCode();
        // Current version code of the app
        final int currentVersionCode = BuildConfig.VERSION_CODE;

        // Step1: get version from remote config
        gDebug.d("Check new version. Current version: " + currentVersionCode);
        VersionInfo versionInfo = null;
        // If remote config is not ready, versionInfo stays null and the method returns at the null
        // test below.
        if (AppRemoteConfigController.getInstance().isReady()) {
            versionInfo = new VersionInfo();

            ThJSONObject updateDataJsonObject = AppRemoteConfigController.getInstance().getJsonObject(
                    new RemoteConfigKey("com_AppUpdate"), null);
            gDebug.d("Update data: " + updateDataJsonObject);
            // A missing "com_AppUpdate" object sets versionInfo back to null, so nothing is
            // offered.
            if (updateDataJsonObject != null) {
                versionInfo.versionCode = updateDataJsonObject.getLong(UpdateDataDefinition.LatestVersionCode, 0);
                versionInfo.versionName = updateDataJsonObject.mReader.getString(updateDataJsonObject.mJsonObject,
                        UpdateDataDefinition.LatestVersionName, null);

                // Descriptions are tried from the most to the least specific key, and the first
                // key holding a JSON array wins. For locale zh_TW the keys are
                // LatestVersionDescription_zh_TW, then LatestVersionDescription_zh, then plain
                // LatestVersionDescription. With no locale, only the plain key is tried.
                Locale currentLocale = CommonUtils.getLocale();
                if (currentLocale != null) {
                    versionInfo.descriptions = getDescription(updateDataJsonObject,
                            UpdateDataDefinition.LatestVersionDescription + "_" +
                                    currentLocale.getLanguage().toLowerCase() + "_" + currentLocale.getCountry().toUpperCase());
                    if (versionInfo.descriptions == null) {
                        versionInfo.descriptions = getDescription(updateDataJsonObject,
                                UpdateDataDefinition.LatestVersionDescription + "_" +
                                        currentLocale.getLanguage().toLowerCase());
                    }
                }
                if (versionInfo.descriptions == null) {
                    versionInfo.descriptions = getDescription(updateDataJsonObject, UpdateDataDefinition.LatestVersionDescription);
                }
                // Each line is trimmed in place, so padding from the config never reaches the
                // dialog or the saved "|"-joined text.
                if (versionInfo.descriptions != null && versionInfo.descriptions.length > 0) {
                    for (int i = 0; i < versionInfo.descriptions.length; i++) {
                        versionInfo.descriptions[i] = versionInfo.descriptions[i].trim();
                    }
                }
                // The mode string is matched case-insensitively against each mName, and a missing
                // or unknown value falls back to OpenUrl. For example, "downloadbackground"
                // selects DownloadBackground, while "Silent" or null gives OpenUrl.
                String updateModeString = updateDataJsonObject.mReader.getString(updateDataJsonObject.mJsonObject,
                        UpdateDataDefinition.LatestVersionUpdateMode, null);
                if (UpdateMode.OpenUrl.mName.equalsIgnoreCase(updateModeString)) {
                    versionInfo.updateMode = UpdateMode.OpenUrl;
                } else if (UpdateMode.DownloadForeground.mName.equalsIgnoreCase(updateModeString)) {
                    versionInfo.updateMode = UpdateMode.DownloadForeground;
                } else if (UpdateMode.DownloadBackground.mName.equalsIgnoreCase(updateModeString)) {
                    versionInfo.updateMode = UpdateMode.DownloadBackground;
                } else {
                    versionInfo.updateMode = UpdateMode.OpenUrl;
                }
                versionInfo.downloadUrl = updateDataJsonObject.mReader.getString(updateDataJsonObject.mJsonObject,
                        UpdateDataDefinition.LatestVersionDownloadUrl, null);
                versionInfo.MD5 = updateDataJsonObject.mReader.getString(updateDataJsonObject.mJsonObject,
                        UpdateDataDefinition.LatestVersionApkMd5, null);

                // The value may be stored as a number or as a numeric string
                Object minSkippableVersionCodeValue = updateDataJsonObject.mReader.get(updateDataJsonObject.mJsonObject,
                        new String[]{UpdateDataDefinition.LatestVersionMinSkippableVersionCode});
                // An Integer is used as is, any other Number is truncated by intValue, and a
                // string is parsed as a double and cast, so "120.0" gives 120. An unparsable
                // string or an absent key gives null.
                Integer minSkippableVersionCode;
                if (minSkippableVersionCodeValue instanceof Integer) {
                    minSkippableVersionCode = (Integer) minSkippableVersionCodeValue;
                } else if (minSkippableVersionCodeValue instanceof Number) {
                    minSkippableVersionCode = ((Number) minSkippableVersionCodeValue).intValue();
                } else if (minSkippableVersionCodeValue instanceof String) {
                    try {
                        minSkippableVersionCode = (int) Double.parseDouble((String) minSkippableVersionCodeValue);
                    } catch (NumberFormatException e) {
                        minSkippableVersionCode = null;
                    }
                } else {
                    minSkippableVersionCode = null;
                }
                // A null minimum becomes 0, which makes the version skippable for any non-negative
                // installed code, because isVersionSkippable uses >=.
                versionInfo.minSkippableVersionCode = minSkippableVersionCode == null ? 0 : minSkippableVersionCode;

                gDebug.d(versionInfo.toString());
            } else {
                versionInfo = null;
            }
        }

        // Skip if no version found
        if (versionInfo == null) {
            return;
        }


        // Step2: determine whether new version is available
        gDebug.d("Version from GTM: " + versionInfo.versionCode);
        // Only a strictly greater remote code continues. An equal code means the build is already
        // current.
        if (versionInfo.versionCode <= currentVersionCode) {
            gDebug.d("No new version found");
            return;
        }


        // Step3: determine whether the version is skipped
        long skippedVersionCode = mConfigProxy.getValue(context, CONFIG_NAME_SKIPPED_LATEST_VERSION_CODE, 0L);
        // A remote version at or below the stored skipped code is ignored. For example, with 305
        // skipped, 305 is suppressed, but 306 is offered again.
        if (versionInfo.versionCode <= skippedVersionCode) {
            gDebug.i("Version is skipped, skipped version code=" + skippedVersionCode);
            return;
        }

        // Step4: determine download mode, show update dialog or download it
        gDebug.i("Got new version from GTM, " + versionInfo.versionCode + "-" + versionInfo.versionName);
        // OpenUrl and DownloadForeground first clear any saved background-download record and the
        // cache folder. After that, checkBackgroundDownloadedApk finds no path and cannot offer an
        // older apk alongside this dialog.
        if (versionInfo.updateMode == UpdateMode.OpenUrl || versionInfo.updateMode == UpdateMode.DownloadForeground) {
            // Reset saved update info as preparation of producing new update info
            resetUpdateInfo(context, mConfigProxy);

            // Delete local files of previous update
            File folderFile = new File(buildDownloadFolderPath(context));
            FileUtils.deleteRecursively(folderFile);

            showUpdateDialog(activity, versionInfo);

        } else if (versionInfo.updateMode == UpdateMode.DownloadBackground) {
            // In background mode, a saved path whose file still exists means an earlier download
            // finished. Otherwise a new download starts, unless one is already running in this
            // process.
            String downloadedApkFilePath = mConfigProxy.getValue(activity, CONFIG_NAME_DOWNLOADED_APK_FILE_PATH, null);
            if (TextUtils.isEmpty(downloadedApkFilePath) || !new File(downloadedApkFilePath).exists()) {
                // Check whether it is being downloading
                if (gIsDownloadingBackground) {
                    gDebug.i("Already being downloading apk background, skip it.");
                    return;
                }

                // Start download apk in background
                gIsDownloadingBackground = true;
                // The flag set just above is cleared only by the DownloadBackground branches of
                // the cancel, fail and complete callbacks. Until one of them runs, later checks in
                // this process will not start another download.
                versionInfo.apkFilePath = buildDownloadFilePath(activity, versionInfo.downloadUrl);
                // The target path is chosen before the service starts, so onDownloadApkComplete
                // can save versionInfo.apkFilePath as the record's path.
                DownloadBackgroundService4Update.startDownloadApk(activity, versionInfo);
            } else {
                // Apk of this version has already been downloaded, install it directly
                long downloadedApkVersionCode = mConfigProxy.getValue(activity, CONFIG_NAME_DOWNLOADED_APK_VERSION_CODE, 0L);
                // If the file on disk belongs to a different version code, this branch neither
                // shows a dialog nor starts a download.
                if (downloadedApkVersionCode == versionInfo.versionCode) {
                    gDebug.i("Apk of this version has already been downloaded, ask user to install it directly.");
                    versionInfo.apkFilePath = downloadedApkFilePath;
                    showUpdateDialog(activity, versionInfo);
                }
            }
        } else {
            gDebug.e("Should not be here!");
        }
    }

    /**
     * Clearing the flag lets the next check retry the background download. Foreground
     * cancellations leave all state untouched.
     */
    public void onDownloadApkCancelled(VersionInfo versionInfo) {
        if (versionInfo.updateMode == UpdateMode.DownloadBackground) {
            gIsDownloadingBackground = false;
        }
    }

    /**
     * Same as cancellation: only a background failure clears the flag, so a later check can retry.
     */
    public void onDownloadApkFailed(VersionInfo versionInfo) {
        if (versionInfo.updateMode == UpdateMode.DownloadBackground) {
            gIsDownloadingBackground = false;
        }
    }

    /**
     * A foreground download opens the package installer at once. A background download is only
     * recorded here, to be offered later by check or checkBackgroundDownloadedApk.
     */
    public void onDownloadApkComplete(Context context, VersionInfo versionInfo) {
        if (versionInfo.updateMode == UpdateMode.DownloadForeground) {
            // Install downloaded apk
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The Uri comes from AndroidUtils.getFileUri, and the read grant lets the installer
            // open it. FLAG_ACTIVITY_NEW_TASK is required when the context is not an activity.
            intent.setDataAndType(AndroidUtils.getFileUri(context, new File(versionInfo.apkFilePath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } else if (versionInfo.updateMode == UpdateMode.DownloadBackground) {
            mConfigProxy.setValue(context, CONFIG_NAME_DOWNLOADED_APK_VERSION_CODE, versionInfo.versionCode);
            mConfigProxy.setValue(context, CONFIG_NAME_DOWNLOADED_APK_VERSION_NAME, versionInfo.versionName);
            // Each description is followed by "|", so ["Fix A","Fix B"] becomes "Fix A|Fix B|".
            // checkBackgroundDownloadedApk splits on "|", and String.split drops the trailing
            // empty piece, which restores two entries. A description containing "|" comes back as
            // several lines.
            StringBuilder descriptionBuilder = null;
            if (versionInfo.descriptions != null && versionInfo.descriptions.length > 0) {
                descriptionBuilder = new StringBuilder();
                for (String description : versionInfo.descriptions) {
                    descriptionBuilder.append(description);
                    descriptionBuilder.append("|");
                }
            }
            mConfigProxy.setValue(context, CONFIG_NAME_DOWNLOADED_APK_VERSION_DESCRIPTION,
                    descriptionBuilder == null ? null : descriptionBuilder.toString());
            // The path is the key that checkBackgroundDownloadedApk tests first, so it is written
            // together with the rest of the record.
            mConfigProxy.setValue(context, CONFIG_NAME_DOWNLOADED_APK_FILE_PATH, versionInfo.apkFilePath);
            mConfigProxy.setValue(context, CONFIG_NAME_DOWNLOADED_APK_SKIPPABLE_VERSION_CODE, versionInfo.minSkippableVersionCode);
            // The flag is cleared only after the record is saved, so a check running concurrently
            // either skips the download or finds the saved path.
            gIsDownloadingBackground = false;
        } else {
            gDebug.e("Unexpected update mode: " + versionInfo.updateMode);
        }
    }

    /**
     * Declining a skippable version stores its code as skipped, clears the download record and
     * deletes the cache folder. Declining a non-skippable one changes nothing, so the same offer
     * returns on the next check.
     */
    public void onUpdateNegativeButtonClick(UpdateDialogFragment updateDialogFragment, VersionInfo versionInfo) {
        gDebug.i("User clicked negative button");

        // With no fragment or no attached activity, there is no context to write the skip marker,
        // so the click is ignored.
        if (updateDialogFragment == null || updateDialogFragment.getActivity() == null) {
            gDebug.e("dialogFragment or activity is null");
            return;
        }

        Context context = updateDialogFragment.getActivity().getApplicationContext();

        // Determine whether the version is skippable
        if (isVersionSkippable(versionInfo)) {
            gDebug.i("Version is skippable, reset update info and delete downloaded file");

            // If it is skippable, save the skipped version code
            mConfigProxy.setValue(context, CONFIG_NAME_SKIPPED_LATEST_VERSION_CODE, versionInfo.versionCode);

            // Reset update info
            resetUpdateInfo(context, mConfigProxy);

            // Delete local files
            File folderFile = new File(buildDownloadFolderPath(context));
            FileUtils.deleteRecursively(folderFile);
        } else {
            gDebug.i("Version is not skippable, do nothing");

            // If it is not skippable, do nothing and user will be asked to update next time
        }
    }

    /**
     * A FragmentActivity hosts the dialog fragment directly. Any other activity starts
     * UpdateDialogActivity, which reads versionInfo from the parcelable extra "version_info" and
     * shows the same fragment.
     */
    public final void showUpdateDialog(final Activity activity, VersionInfo versionInfo) {
        if (activity instanceof FragmentActivity) {
            UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment();
            updateDialogFragment.setArguments(UpdateDialogFragment.buildArguments(versionInfo));
            updateDialogFragment.show(((FragmentActivity)activity).getSupportFragmentManager(), "UpdateDialogFragment");
        } else {
            Intent intent = new Intent(activity, UpdateDialogActivity.class);
            intent.putExtra("version_info", versionInfo);
            activity.startActivity(intent);
        }

    }

    /**
     * It determines whether a version to be updated to is skippable from it minSkippableVersionCode set in
     * the version info.
     */
    public boolean isVersionSkippable(VersionInfo versionInfo) {
        if (mInitParamCallback == null) {
            throw new IllegalStateException("Not inited");
        }
        mInitParamCallback.getVersionCode();
        int versionCode = BuildConfig.VERSION_CODE;
        gDebug.d("versionCode: " + versionCode + ", minSkippableVersionCode: " + versionInfo.minSkippableVersionCode);
        // The version is skippable when the installed code is at least the minimum. Installed 100
        // with minimum 90 is skippable; with minimum 120 it is not, and the user is asked again on
        // every check.
        return versionCode >= versionInfo.minSkippableVersionCode;
    }

    /**
     * Check downloaded apk and ask user to install if exists.
     */
    public void checkDaily(Activity activity) {
        // Check downloaded apk
        if (getInstance().checkBackgroundDownloadedApk(activity)) {
            // A pending downloaded apk is offered instead, and the remote check waits for a later
            // call.
            return;
        }

        // Check every one day
        long lastUpdateCheckTime = mConfigProxy.getValue(activity, CONFIG_NAME_LAST_UPDATE_CHECK_TIME_IN_LOCAL, 0L);
        // The interval is 86,400,000 ms, which fits in int. The time is saved before check runs,
        // so the day counts even when check returns early. If the clock moves backwards, the
        // difference goes negative and no check runs until it passes a day again.
        if (System.currentTimeMillis() - lastUpdateCheckTime > 1 * 24 * 60 * 60 * 1000) {
            mConfigProxy.setValue(activity, CONFIG_NAME_LAST_UPDATE_CHECK_TIME_IN_LOCAL, System.currentTimeMillis());
            getInstance().check(activity);
        } else {
            gDebug.d("Cancel check version, less than one day");
        }
    }

    /**
     * Check a downloaded apk. If it exists, ask user to install it for update.
     *
     * @return Whether the downloaded apk is available and user is asked to install it.
     */
    public final boolean checkBackgroundDownloadedApk(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }

        if (mInitParamCallback == null) {
            throw new IllegalStateException("Not inited");
        }

        // Every failing test below calls resetUpdateInfo, so a missing path, a missing file, or an
        // apk no newer than the installed build clears the record and deletes the file.
        String downloadedApkFilePath = mConfigProxy.getValue(activity, CONFIG_NAME_DOWNLOADED_APK_FILE_PATH, null);
        if (TextUtils.isEmpty(downloadedApkFilePath)) {
            gDebug.i("No " + CONFIG_NAME_DOWNLOADED_APK_FILE_PATH + ", reset update info.");
            resetUpdateInfo(activity, mConfigProxy);
            return false;
        }

        if (!new File(downloadedApkFilePath).exists()) {
            gDebug.i("DownloadedApkFile does not exist, reset update info, " + CONFIG_NAME_DOWNLOADED_APK_FILE_PATH + "=" + downloadedApkFilePath);
            resetUpdateInfo(activity, mConfigProxy);
            return false;
        }

        final long downloadedVersionCode = mConfigProxy.getValue(activity, CONFIG_NAME_DOWNLOADED_APK_VERSION_CODE, 0L);
        mInitParamCallback.getVersionCode();
        final long currentVersionCode = BuildConfig.VERSION_CODE;
        // For example, with downloaded 306 and installed 306 (the apk was installed), the record
        // is reset and false is returned.
        if (downloadedVersionCode <= currentVersionCode) {
            gDebug.i("DownloadedApk version is not bigger than current version, " +
                    "downloadedApkVersionCode=" + downloadedVersionCode
                    + ", currentVersionCode=" + currentVersionCode);
            resetUpdateInfo(activity, mConfigProxy);
            return false;
        }

        gDebug.i("DownloadedApk for update is available, " + currentVersionCode + " -> " + downloadedVersionCode);

        // Show update dialog if the downloaded apk is available
        VersionInfo versionInfo = new VersionInfo();
        // The offer is rebuilt from the saved record only. versionCode stays 0, and downloadUrl
        // and MD5 stay null, because they are not restored.
        versionInfo.updateMode = UpdateMode.DownloadBackground;
        versionInfo.versionName = mConfigProxy.getValue(activity, CONFIG_NAME_DOWNLOADED_APK_VERSION_NAME, null);
        versionInfo.minSkippableVersionCode = mConfigProxy.getValue(activity, CONFIG_NAME_DOWNLOADED_APK_SKIPPABLE_VERSION_CODE, 0L);
        String savedDescription = mConfigProxy.getValue(activity, CONFIG_NAME_DOWNLOADED_APK_VERSION_DESCRIPTION, null);
        if (savedDescription != null) {
            versionInfo.descriptions = savedDescription.split("\\|");
        }
        versionInfo.apkFilePath = downloadedApkFilePath;
        showUpdateDialog(activity, versionInfo);

        return true;
    }

    /**
     * An in-memory flag shared by all callers. It starts false in each new process, whatever state
     * the store holds.
     */
    public static volatile boolean gIsDownloadingBackground = false;

    /**
     * Reset saved update info and delete the downloaded apk file if it exists.
     */
    public static void resetUpdateInfo(Context context, ConfigProxy configProxy) {
        configProxy.setValue(context, CONFIG_NAME_DOWNLOADED_APK_VERSION_CODE, 0L);
        configProxy.setValue(context, CONFIG_NAME_DOWNLOADED_APK_VERSION_NAME, null);
        configProxy.setValue(context, CONFIG_NAME_DOWNLOADED_APK_VERSION_DESCRIPTION, null);
        configProxy.setValue(context, CONFIG_NAME_DOWNLOADED_APK_SKIPPABLE_VERSION_CODE, 0L);
        // The path is read before it is cleared, so the file can still be found and deleted. The
        // delete result is ignored, so the path is cleared even when deletion fails.
        String downloadedApkFilePath = configProxy.getValue(context, CONFIG_NAME_DOWNLOADED_APK_FILE_PATH, null);
        if (downloadedApkFilePath != null) {
            File downloadedApkFile = new File(downloadedApkFilePath);
            if (downloadedApkFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                downloadedApkFile.delete();
            }
        }
        configProxy.setValue(context, CONFIG_NAME_DOWNLOADED_APK_FILE_PATH, null);
    }

    /**
     * Get the folder for downloaded apk files: the external cache dir, or the internal cache dir
     * if the external one is not available.
     */
    public static String buildDownloadFolderPath(Context context) {
        // getExternalCacheDir returns null when shared storage is unavailable, hence the fallback
        // to internal cache.
        File externalDir = context.getExternalCacheDir();

        if (externalDir == null) {
            externalDir = context.getCacheDir();
        }
        return externalDir.getAbsolutePath();
    }

    /**
     * Build the local file path of the downloaded apk from the download URL. If a file with that
     * name already exists, an index is appended to the file name until the name is unused.
     */
    public static String buildDownloadFilePath(Context context, String downloadUrl) {
        String fileName = FileUtils.getFileNameFromUrl(downloadUrl);

        // The URL's file name is placed directly in the cache folder, so files from different
        // offers share one directory.
        File downloadedFile = new File(buildDownloadFolderPath(context) + File.separator + fileName);
        if (downloadedFile.exists()) {
            String downloadedFileName = downloadedFile.getName();
            String fileIndexPattern = "";
            Pattern pattern = Pattern.compile(fileIndexPattern);
            // Probes name_1.ext, name_2.ext and so on from the original name until one is free. If
            // update.apk exists, the result is update_1.apk, or update_2.apk if that one is taken
            // too.
            for (int i = 1; ; i++) {
                int separatorIndex = downloadedFileName.lastIndexOf(".");
                String fileExtension = "";
                String fileNameWithoutIndex = downloadedFileName;
                // Requiring index > 0 treats a name starting with its only dot as having no
                // extension, so ".apk" becomes ".apk_1".
                if (separatorIndex > 0) {
                    fileExtension = downloadedFileName.substring(separatorIndex);
                    fileNameWithoutIndex = downloadedFileName.substring(0, separatorIndex);
                }
                Matcher matcher = pattern.matcher(fileNameWithoutIndex);
                if (matcher.matches()) {
                    fileNameWithoutIndex = matcher.group(1);
                }
                downloadedFile = new File(downloadedFile.getParent(), fileNameWithoutIndex + "_" + i + fileExtension);
                if (!downloadedFile.exists()) {
                    break;
                }
            }
        }

        return downloadedFile.getAbsolutePath();
    }

    /**
     * Carries one update offer between the controller, the dialog and the download service.
     * writeToParcel and the Parcel constructor must keep the same field order, or fields are read
     * into the wrong places.
     */
    public static class VersionInfo implements Parcelable {
        public long versionCode = 0;
        public String versionName;
        public String[] descriptions;
        public UpdateMode updateMode;
        /**
         * Installed builds below this code cannot skip the offer; 0 lets any build skip it.
         */
        public long minSkippableVersionCode = 0;
        public String downloadUrl;
        public String MD5;
        /**
         * Set only for download modes: the target path before a background download, or the saved
         * path of a finished apk.
         */
        public String apkFilePath;

        @Override
        public String toString() {
            // Used for logging, so descriptions are reduced to their count.
            return "versionCode: " + versionCode + "\nversionName: " + versionName
                    + "\ndescriptions: " + (descriptions == null ? 0 : descriptions.length)
                    + "\nupdateMode: " + updateMode + "\nminSkippableVersionCode: " + minSkippableVersionCode
                    + "\ndownloadUrl: " + downloadUrl + "" + MD5;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public VersionInfo() {
        }

        public VersionInfo(Parcel in) {
            versionCode = in.readLong();
            versionName = in.readString();
            descriptions = in.createStringArray();
            // The mode travels as its enum name() or null and is restored by valueOf. A null mode
            // stays null.
            String updateModeName = in.readString();
            if (updateModeName != null) {
                updateMode = UpdateMode.valueOf(updateModeName);
            }
            minSkippableVersionCode = in.readLong();
            downloadUrl = in.readString();
            MD5 = in.readString();
            apkFilePath = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(versionCode);
            dest.writeString(versionName);
            dest.writeStringArray(descriptions);
            dest.writeString(updateMode == null ? null : updateMode.name());
            dest.writeLong(minSkippableVersionCode);
            dest.writeString(downloadUrl);
            dest.writeString(MD5);
            dest.writeString(apkFilePath);
        }

        public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
            @Override
            public VersionInfo createFromParcel(Parcel source) {
                return new VersionInfo(source);
            }

            @Override
            public VersionInfo[] newArray(int size) {
                return new VersionInfo[size];
            }
        };
    }

    public interface UpdateInitParamCallback {
        int getVersionCode();
    }

    /**
     * Returns null when the key is absent or holds no JSON array. Elements are read with
     * optString, so non-string entries arrive as text.
     */
    public static String[] getDescription(ThJSONObject jsonObject, String key) {
        JSONArray jsonArray = jsonObject.mReader.getJSONArray(jsonObject.mJsonObject, key);
        ThJSONArray array = jsonArray == null ? null : new ThJSONArray(jsonArray, jsonObject.mReader);
        if (array == null) {
            return null;
        }

        String[] ret = new String[array.mJsonArray.length()];
        for (int i = 0; i < array.mJsonArray.length(); i++) {
            ret[i] = array.mJsonArray.optString(i);
        }

        return ret;
    }

    /**
     * mName equals each constant's name(), so the case-insensitive match in check and the
     * name()/valueOf pair used for Parcel agree.
     */
    public enum UpdateMode {
        OpenUrl("OpenUrl"),
        DownloadForeground("DownloadForeground"),
        DownloadBackground("DownloadBackground");

        UpdateMode(String name) {
            mName = name;
        }

        public String mName;
    }

    /*
    Config names
     */
    private static final String CONFIG_NAME_LAST_UPDATE_CHECK_TIME_IN_LOCAL = "LastUpdateCheckTimeInLocal";
    /**
     * Keys in the ConfigProxy store. Renaming one orphans values already saved under the old name.
     */
    private static final String CONFIG_NAME_SKIPPED_LATEST_VERSION_CODE = "SkippedLatestVersionCode";
    private static final String CONFIG_NAME_DOWNLOADED_APK_FILE_PATH = "DownloadedApkFilePath";
    private static final String CONFIG_NAME_DOWNLOADED_APK_VERSION_CODE = "DownloadedApkVersionCode";
    private static final String CONFIG_NAME_DOWNLOADED_APK_VERSION_NAME = "DownloadedApkVersionName";
    private static final String CONFIG_NAME_DOWNLOADED_APK_VERSION_DESCRIPTION = "DownloadedApkVersionDescription";
    private static final String CONFIG_NAME_DOWNLOADED_APK_SKIPPABLE_VERSION_CODE = "DownloadedApkMinSkippableVersionCode";

    /**
     * Fields in server configurations.
     */
    interface UpdateDataDefinition {
        /**
         * Keys inside the remote "com_AppUpdate" JSON object read by check.
         */
        String LatestVersionCode = "LatestVersionCode";
        String LatestVersionName = "LatestVersionName";
        String LatestVersionUpdateMode = "LatestVersionUpdateMode";
        String LatestVersionMinSkippableVersionCode = "LatestVersionMinSkippableVersionCode";
        String LatestVersionDownloadUrl = "LatestVersionDownloadUrl";
        String LatestVersionApkMd5 = "LatestVersionApkMd5";
        String LatestVersionDescription = "LatestVersionDescription";
    }

    /**
     * Double-checked locking: the lock is taken only while gInstance is still null, and the second
     * test stops two threads from each creating one.
     */
    public static UpdateController getInstance() {
        if (gInstance == null) {
            synchronized (UpdateController.class) {
                if (gInstance == null) {
                    gInstance = new UpdateController();
                }
            }
        }
        return gInstance;
    }
}
