/*
 * Declares ServiceStarter with only a class-named logger and no other members.
 */
package com.welvelix.common.util;

import com.welvelix.common.ThLog;

public class ServiceStarter {
    @SuppressWarnings("unused")
    private static final ThLog gDebug = ThLog.fromClass(ServiceStarter.class);
}
