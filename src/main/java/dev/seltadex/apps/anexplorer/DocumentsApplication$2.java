package dev.seltadex.apps.anexplorer;

import android.app.Application;

import com.welvelix.common.remoteconfig.AppRemoteConfigController;
import com.welvelix.common.remoteconfig.FrcHelper;

/**
 * Told by FrcHelper when new remote config values are active.
 */
public final class DocumentsApplication$2 implements FrcHelper.FrcHelperCallback {
    public final Application this$0;

    public DocumentsApplication$2(Application application) {
        this$0 = application;
    }

    @Override
    public void onRefresh() {
        // JSON values parsed before the refresh are read again
        AppRemoteConfigController controller = AppRemoteConfigController.getInstance();
        controller.mJsonObjectCache.clear();
        controller.mJsonArrayCache.clear();
    }
}
