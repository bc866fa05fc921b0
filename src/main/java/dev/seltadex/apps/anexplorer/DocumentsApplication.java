/*
 * The application subclass that, at process start, registers log tags and then sets up the
 * singletons of the shared common library in a fixed order: debug logging, the crash handler,
 * Firebase event tracking, Firebase Remote Config with the app's remote config controller, app
 * update, and then ads. After that it reads the device's watch and TV features and builds the
 * RootsCache and SAFManager, which other code reaches through static accessors backed by
 * gInstance. gFolderSizes is one static map shared by the whole process. The nested classes are
 * callbacks handed to the library: the version code for the update controller, clearing of parsed
 * JSON caches on a remote config refresh, and Glide preloading of ad images.
 */
package dev.seltadex.apps.anexplorer;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.welvelix.common.CrashHandler;
import com.welvelix.common.ThLog;
import com.welvelix.common.ThinkApplication;
import com.welvelix.common.ThinkCrashlytics;
import com.welvelix.common.ThreadPoolTasksExecutor;
import com.welvelix.common.ad.AdController;
import com.welvelix.common.ad.config.AdConfigController;
import com.welvelix.common.ad.config.AdResourceType;
import com.welvelix.common.ad.resourceload.AdResourceLoadController;
import com.welvelix.common.ad.resourceload.AdResourceLoader;
import com.welvelix.common.appupdate.UpdateController;
import com.welvelix.common.remoteconfig.AppRemoteConfigController;
import com.welvelix.common.remoteconfig.FrcHelper;
import com.welvelix.common.remoteconfig.FrcRemoteConfigFetcher;
import com.welvelix.common.remoteconfig.RemoteConfigKeyFinder;
import com.welvelix.common.remoteconfig.RemoteConfigValueParser;
import com.welvelix.common.remoteconfig.ThJSONObjectReader;
import com.welvelix.common.track.EasyTracker;
import com.welvelix.common.track.handler.FirebaseTrackHandler;
import com.welvelix.common.util.FileUtils;
import com.welvelix.common.util.ServiceStarter;

import java.io.File;

import dev.seltadex.apps.anexplorer.ads.FEAdConfigDataProvider;
import dev.seltadex.apps.anexplorer.ads.FEAdPresenterFactory;
import dev.seltadex.apps.anexplorer.common.CopyToTask;
import dev.seltadex.apps.anexplorer.common.FEUtil;
import dev.seltadex.apps.anexplorer.common.MainConfigHost;
import dev.seltadex.apps.anexplorer.common.MoveToTask;
import dev.seltadex.apps.anexplorer.common.NetworkUtil;
import dev.seltadex.apps.anexplorer.fragment.CommonCreateDirectoryFragment;
import dev.seltadex.apps.anexplorer.fragment.ScanLocalNetworkDialogFragment;
import dev.seltadex.apps.anexplorer.misc.RootsCache;
import dev.seltadex.apps.anexplorer.network.FTPNetworkClient;
import dev.seltadex.apps.anexplorer.network.SftpNetworkClient;
import dev.seltadex.apps.anexplorer.network.SmbNetworkClient;
import dev.seltadex.apps.anexplorer.ui.ChooseUncompressDirectoryFragment;
import dev.seltadex.apps.anexplorer.ui.FileOperationDialogFragment;
import dev.seltadex.apps.anexplorer.misc.SAFManager;

/**
 * The application: sets up the logs, crash reports, tracking, remote config and app update of
 * the library, and keeps the roots of the document providers.
 */
public class DocumentsApplication extends ThinkApplication {
    /**
     * Set in onCreate from the package manager's features and false before then; static so code
     * without a Context can read them.
     */
    public static boolean isWatch;
    public static boolean isTelevision;

    /**
     * Null until onCreate assigns it; getRootsCache dereferences it, so it may only be called once
     * onCreate has run.
     */
    private static DocumentsApplication gInstance;
    /**
     * One map for the whole process, keyed by folder URI; getFolderSizes returns this same
     * instance, so callers read and write it directly.
     */
    private static final ArrayMap<Uri, Long> gFolderSizes = new ArrayMap<>();

    public RootsCache mRoots;
    private SAFManager mSAFManager;

    @Override
    public void onCreate() {
        // Runs before super.onCreate, so the "Common" module and the class tags are in place
        // before the base class's onCreate runs.
        setUpLogs();
        super.onCreate();
        // Set before setUpLibrary, so getInstance already returns this while the library is being
        // set up.
        gInstance = this;
        setUpLibrary();

        final PackageManager pm = getPackageManager();
        isWatch = pm.hasSystemFeature(PackageManager.FEATURE_WATCH);
        isTelevision = pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK);

        // Built last, after the library setup; both are given this application as their context.
        mRoots = new RootsCache(this);
        mSAFManager = new SAFManager(this);
    }

    /**
     * The "Common" module of ThLog, and a blank tag for every class whose logger comes from
     * ThLog.fromClass.
     */
    private static void setUpLogs() {
        ThLog.registerModule("Common", true);
        for (Class<?> clazz : new Class<?>[] {
                FEUtil.class, FileUtils.class, ServiceStarter.class, ThinkCrashlytics.class,
                ThreadPoolTasksExecutor.class, ExitingActivity.class, FTPNetworkClient.class,
                SftpNetworkClient.class, SmbNetworkClient.class, NetworkUtil.class,
                ScanLocalNetworkDialogFragment.class, CopyToTask.class, MoveToTask.class,
                CommonCreateDirectoryFragment.class, FileOperationDialogFragment.class,
                ChooseUncompressDirectoryFragment.class, UncompressActivity.class, SaveToEZActivity.class,
                ImageBrowserActivity.class,
        }) {
            ThLog.gEncryptedTagNameMap.put(clazz, "");
        }
    }

    private void setUpLibrary() {
        // Only with debug on are all log levels enabled and log files written to files/logs; the
        // same folder is passed for both folder arguments.
        if (MainConfigHost.isDebugEnabled(this)) {
            ThLog.enableAllLogLevels();
            final String logFolder = new File(getFilesDir(), "logs").getPath();
            ThLog.initConfigure(logFolder, logFolder, true, false);
        }
        final CrashHandler crashHandler = CrashHandler.getInstance();
        // The crash log goes into the same logs folder, but unlike the debug logs it is set up
        // whether or not debug is on.
        crashHandler.mCrashLogPath = new File(getFilesDir(), "logs/crash_log.txt").getPath();
        // The current default handler must be saved before the replacement on the next line;
        // saving it afterwards would store the crash handler itself.
        CrashHandler.sOldHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        final EasyTracker easyTracker = EasyTracker.getInstance();
        easyTracker.mApplication = this;
        // One FirebaseTrackHandler instance serves as the init handler and also sits in both the
        // page view and event handler lists.
        final FirebaseTrackHandler firebaseTrackHandler = new FirebaseTrackHandler(this);
        easyTracker.init(firebaseTrackHandler);
        easyTracker.mPVTrackHandlers.add(firebaseTrackHandler);
        easyTracker.mEventTrackHandlers.add(firebaseTrackHandler);

        // Both flags come from the local config and default to false; the force refresh flag also
        // turns on developer mode in the Firebase settings below.
        FrcHelper.mIsTestMode = MainConfigHost.gConfigProxy.getValue(this, "frc_test_enabled", false);
        FrcHelper.mForceRefresh = MainConfigHost.gConfigProxy.getValue(this, "frc_force_refresh_enabled", false);
        FrcHelper.mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FrcHelper.mFirebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(FrcHelper.mForceRefresh).build());
        // The refresh callback is set, and the helper marked initialized, before the fetch starts,
        // so a refresh that follows the fetch reaches RemoteConfigRefreshCallback.
        FrcHelper.gCallback = new RemoteConfigRefreshCallback(this);
        FrcHelper.gIsFrcInitialized = true;
        final AppRemoteConfigController remoteConfig = AppRemoteConfigController.getInstance();
        remoteConfig.mFetcher = new FrcRemoteConfigFetcher();
        // The parser gets the user's random number and an empty string as its second argument.
        remoteConfig.mValueParser = new RemoteConfigValueParser(MainConfigHost.getUserRandomNumber(this), "");
        remoteConfig.mKeyFinder = new RemoteConfigKeyFinder(remoteConfig.mKeyCallback);
        // The JSON reader shares the parser set just above and is given the device's region.
        remoteConfig.mJsonReader = new ThJSONObjectReader(remoteConfig.mValueParser, FEUtil.getRegion(this));
        // Started only after the fetcher, parser, key finder and JSON reader are all set on the
        // controller.
        FrcHelper.firebaseRemoteFetchAndActivate();

        UpdateController.getInstance().mInitParamCallback = new AppUpdateInitParamCallback(this);

        // The ad config reads remote config, so it comes after it.
        AdConfigController.getInstance().mDataProvider = new FEAdConfigDataProvider(this);
        // mInitialized is set to true only after the presenter factory and the Glide loader are in
        // place.
        final AdController adController = AdController.getInstance();
        adController.mAdPresenterFactory = new FEAdPresenterFactory();
        adController.setAdResourceLoader(new GlideAdResourceLoader(this));
        adController.mInitialized = true;
    }

    public static DocumentsApplication getInstance() {
        return gInstance;
    }

    public static RootsCache getRootsCache() {
        return gInstance.mRoots;
    }

    /**
     * Goes through the application context, so any Context of this app works; it assumes that
     * context is a DocumentsApplication, otherwise the cast throws ClassCastException.
     */
    public static SAFManager getSAFManager(Context context) {
        return ((DocumentsApplication) context.getApplicationContext()).mSAFManager;
    }

    public static ArrayMap<Uri, Long> getFolderSizes() {
        return gFolderSizes;
    }

    /**
     * acquireUnstableContentProviderClient returns null when no provider matches the authority;
     * that case becomes a RemoteException, so callers handle one checked exception. The caller
     * must release or close the client it gets.
     */
    public static ContentProviderClient acquireUnstableProviderOrThrow(ContentResolver resolver, String authority) throws RemoteException {
        final ContentProviderClient client = resolver.acquireUnstableContentProviderClient(authority);
        if (client == null) {
            throw new RemoteException("Failed to acquire provider for " + authority);
        }
        return client;
    }

    /**
     * What the app hands to UpdateController: its version and, through mApplication, its context.
     */
    public static final class AppUpdateInitParamCallback implements UpdateController.UpdateInitParamCallback {
        public final Application mApplication;

        public AppUpdateInitParamCallback(Application application) {
            mApplication = application;
        }

        @Override
        public int getVersionCode() {
            // Taken from the build, so it always matches the installed APK's version code.
            return BuildConfig.VERSION_CODE;
        }
    }

    /**
     * Told by FrcHelper when new remote config values are active.
     */
    public static final class RemoteConfigRefreshCallback implements FrcHelper.FrcHelperCallback {
        public final Application mApplication;

        public RemoteConfigRefreshCallback(Application application) {
            mApplication = application;
        }

        @Override
        public void onRefresh() {
            // JSON values parsed before the refresh are read again
            AppRemoteConfigController controller = AppRemoteConfigController.getInstance();
            // Both caches are cleared, so JSON values parsed before the refresh are read again
            // from the new config.
            controller.mJsonObjectCache.clear();
            controller.mJsonArrayCache.clear();
        }
    }

    /**
     * The ad resource loader that the application hands to AdController: Glide fetches the ad images
     * into its cache before the ad is shown.
     */
    public static class GlideAdResourceLoader implements AdResourceLoader {
        public final DocumentsApplication mApplication;

        public GlideAdResourceLoader(DocumentsApplication application) {
            mApplication = application;
        }

        @Override
        public void preload(final String url, final AdResourceType adResourceType, final AdResourcePreloadResultCallback callback) {
            // preload() fetches the image into Glide's cache without any target view; the listener
            // reports the outcome back to the ad library.
            Glide.with(mApplication).asDrawable().load(url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Only the URL and resource type are passed on; the GlideException is not.
                    callback.onFailed(url, adResourceType);
                    // Returning false lets Glide go on with its own failure handling.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    callback.onSuccess(url, adResourceType);
                    // Returning false leaves Glide's normal handling of the loaded drawable in
                    // place.
                    return false;
                }
            }).preload();
        }

        /**
         * Listens to Glide loading an ad image into its view; a failure is logged and the view stays empty.
         */
        public static class LoadListener implements RequestListener<Drawable> {
            public final GlideAdResourceLoader mLoader;
            public final String mUrl;

            public LoadListener(GlideAdResourceLoader loader, String url) {
                mLoader = loader;
                mUrl = url;
            }

            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // e may be null, as the annotation allows; the URL is still logged.
                AdResourceLoadController.gDebug.e("Failed to load ad resource: " + mUrl, e);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Returning false leaves it to Glide's target to set the drawable on the view.
                return false;
            }
        }
    }
}
