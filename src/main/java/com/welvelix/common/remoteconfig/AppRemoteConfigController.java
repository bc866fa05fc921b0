/*
 * Process-wide instance of the remote config controller, created lazily with double-checked
 * locking; its collaborator fields start null, so isReady reports false until they are assigned.
 */
package com.welvelix.common.remoteconfig;

public class AppRemoteConfigController extends BaseRemoteConfigController {
    public static volatile AppRemoteConfigController gInstance;

    public static AppRemoteConfigController getInstance() {
        if (gInstance == null) {
            synchronized (AppRemoteConfigController.class) {
                if (gInstance == null) {
                    gInstance = new AppRemoteConfigController();
                }
            }
        }
        return gInstance;
    }
}
