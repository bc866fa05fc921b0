/*
 * Base contract for ad presenters, each typed by its presenter callback.
 */
package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.ad.presenter.callback.AdCallback;

public interface AdPresenter<T extends AdCallback> {

    void destroy(Context context);
}
