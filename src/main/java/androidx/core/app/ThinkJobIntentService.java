package androidx.core.app;

import com.welvelix.common.ThLog;

/**
 * The library's base of its JobIntentServices.
 */
public abstract class ThinkJobIntentService extends JobIntentService {
    public static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(""));
}
