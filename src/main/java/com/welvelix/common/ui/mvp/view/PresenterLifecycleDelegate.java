package com.welvelix.common.ui.mvp.view;

import android.os.Bundle;

import com.welvelix.common.ui.mvp.factory.PresenterStorage;
import com.welvelix.common.ui.mvp.factory.ReflectionPresenterFactory;
import com.welvelix.common.ui.mvp.presenter.Presenter;

/**
 * Delegate that simplifies the handling of {@link Presenter}s
 * in classes such as {@link PresentableBaseActivity}.
 *
 */
public final class PresenterLifecycleDelegate<P extends Presenter> {

    public ReflectionPresenterFactory<P> presenterFactory;
    public Bundle bundle;
    public P presenter;

    public PresenterLifecycleDelegate(ReflectionPresenterFactory<P> presenterFactory) {
        this.presenterFactory = presenterFactory;
    }

    /**
     * Returns the current presenter.
     * <p>
     * This method may create a new presenter instance on its first invocation.
     *
     * @return presenter
     */
    public P getPresenter() {
        // Without a factory, nothing is created or restored.
        if (presenterFactory != null) {
            // Prefer the instance registered earlier under the saved id over building a new one.
            if (presenter == null && bundle != null) {
                presenter = (P) PresenterStorage.getInstance().idToPresenter.get(bundle.getString(KEY_PRESENTER_ID));
            }

            // A fresh presenter is registered and then initialised with the saved presenter state,
            // or with null when there is none.
            if (presenter == null) {
                presenter = presenterFactory.createPresenter();
                PresenterStorage.getInstance().add(presenter);

                if (presenter != null) {
                    presenter.init(bundle == null ? null : bundle.getBundle(KEY_PRESENTER_STATE));
                }
            }

            // Saved state is consumed once. Later calls return the same presenter.
            bundle = null;
        }

        return presenter;
    }

    /**
     * Saves the presenter's state into a new {@link android.os.Bundle}.
     *
     * @return bundle
     */
    public Bundle onSaveInstanceState() {
        Bundle bundle = new Bundle();

        // Ensures a presenter exists, so its id and state are always saved when a factory is
        // present.
        getPresenter();
        if (presenter != null) {
            Bundle presenterBundle = new Bundle();
            bundle.putBundle(KEY_PRESENTER_STATE, presenterBundle);

            // The next onCreate uses this id to pick the same instance back up from
            // PresenterStorage.
            String presenterId = PresenterStorage.getInstance().presenterToId.get(presenter);
            bundle.putString(KEY_PRESENTER_ID, presenterId);

            presenter.save(presenterBundle);
        }

        return bundle;
    }

    /**
     * These keys live inside the delegate's own bundle, which the activity nests under its own
     * key.
     */
    private static final String KEY_PRESENTER_ID = "presenter_id";
    private static final String KEY_PRESENTER_STATE = "presenter";
}
