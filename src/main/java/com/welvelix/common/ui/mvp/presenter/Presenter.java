package com.welvelix.common.ui.mvp.presenter;

import android.os.Bundle;

import com.welvelix.common.ui.mvp.view.ViewWithPresenter;

/**
 * <p>
 * All presenters need to implement this interface.
 */
public interface Presenter {

    /**
     * Called after a new Presenter instance was created.
     *
     * @param savedState Bundle containing the presenter's state.
     */
    void init(Bundle savedState);

    /**
     * Called when the Presenter is supposed to release all resources.
     * <p>
     * This may or may not be called directly after {@link #dropView()}.
     */
    void deInit();

    /**
     * Called when the presenter's state should be saved.
     *
     * @param outState bundle to save state
     */
    void save(Bundle outState);

    /**
     * Called after {@link #takeView(ViewWithPresenter)}.
     */
    void start();

    /**
     * Called before {@link #dropView()}.
     */
    void stop();

    /**
     * Attach to the given view.
     *
     * @param view The view.
     */
    void takeView(ViewWithPresenter view);

    /**
     * Drop the reference to the attached view.
     * This is called directly before the view is really destroyed.
     */
    void dropView();

    /**
     * Attach an onDestroy listener to this presenter.
     *
     * @param listener to attach to this presenter
     */
    void addOnDestroyListener(OnDestroyListener listener);

    /**
     * Declares no callbacks. PresenterStorage attaches an instance of it to every presenter it
     * registers.
     */
    interface OnDestroyListener {
    }
}
