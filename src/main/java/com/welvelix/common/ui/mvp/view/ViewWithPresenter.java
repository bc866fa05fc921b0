package com.welvelix.common.ui.mvp.view;

/**
 * Interface for a view that uses a {@link Presenter} for communicating.
 *
 */
public interface ViewWithPresenter {
}
