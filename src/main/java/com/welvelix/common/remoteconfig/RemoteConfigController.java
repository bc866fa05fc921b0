/*
 * Abstract base type for remote config controllers, holding only a private logger.
 */
package com.welvelix.common.remoteconfig;

import com.welvelix.common.ThLog;

public abstract class RemoteConfigController {
    private static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));
}
