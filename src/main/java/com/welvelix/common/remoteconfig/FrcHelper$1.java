package com.welvelix.common.remoteconfig;

import java.util.TimerTask;

public final class FrcHelper$1 extends TimerTask {
    @Override
    public void run() {
        FrcHelper.firebaseRemoteFetchAndActivate();
    }
}
