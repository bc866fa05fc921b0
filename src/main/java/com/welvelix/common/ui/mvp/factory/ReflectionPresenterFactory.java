/*
 * Builds presenters of one class by reflection, through its no-argument constructor.
 */
package com.welvelix.common.ui.mvp.factory;

import com.welvelix.common.ui.mvp.presenter.Presenter;

public class ReflectionPresenterFactory<P extends Presenter> {

    public Class<P> presenterClass;

    public ReflectionPresenterFactory(Class<P> presenterClass) {
        this.presenterClass = presenterClass;
    }

    public P createPresenter() {
        // Instantiate a new presenter
        try {
            // Any failure, such as no accessible no-argument constructor, is rethrown unchecked,
            // so this never returns null.
            return presenterClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
