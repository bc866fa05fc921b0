package dev.seltadex.apps.anexplorer;

import android.app.Application;

import com.welvelix.common.appupdate.UpdateController;

/**
 * What the app hands to UpdateController: its version and, through this$0, its context.
 */
public final class DocumentsApplication$1 implements UpdateController.UpdateInitParamCallback {
    public final Application this$0;

    public DocumentsApplication$1(Application application) {
        this$0 = application;
    }

    @Override
    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }
}
