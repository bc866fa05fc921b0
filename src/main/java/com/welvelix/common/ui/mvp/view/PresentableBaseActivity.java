/*
 * Ties one presenter to the activity lifecycle. The presenter class comes from a RequiresPresenter
 * annotation. In onCreate the delegate either finds a stored presenter by the id saved in instance
 * state or creates and initializes a new one. The view is attached on create and dropped on
 * destroy, and start and stop follow the activity. Only a finishing activity deinitializes the
 * presenter and removes it from PresenterStorage, so an activity recreated after a configuration
 * change gets the same instance back.
 */
package com.welvelix.common.ui.mvp.view;

import android.os.Bundle;
import android.os.Parcel;

import com.welvelix.common.ui.activity.WithProgressDialogActivity;
import com.welvelix.common.ui.mvp.factory.PresenterStorage;
import com.welvelix.common.ui.mvp.factory.ReflectionPresenterFactory;
import com.welvelix.common.ui.mvp.factory.RequiresPresenter;
import com.welvelix.common.ui.mvp.presenter.Presenter;

public abstract class PresentableBaseActivity<P extends Presenter> extends WithProgressDialogActivity implements ViewWithPresenter {

    public PresenterLifecycleDelegate<P> mPresenterDelegate;

    public PresentableBaseActivity() {
        mPresenterDelegate = new PresenterLifecycleDelegate<>(getReflectionPresenterFactory());
    }

    private ReflectionPresenterFactory<P> getReflectionPresenterFactory() {
        final Class<?> presenterClass;
        final RequiresPresenter annotation = getClass().getAnnotation(RequiresPresenter.class);
        // Without the annotation the factory is null, so the delegate never creates a presenter
        // and every lifecycle hook below skips its presenter call.
        presenterClass = annotation == null ? null : annotation.value();
        //noinspection unchecked
        return presenterClass != null ? new ReflectionPresenterFactory<>((Class<P>) presenterClass) : null;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            final Bundle bundle = savedInstanceState.getBundle(KEY_PRESENTER_STATE);
            // The delegate only reads its bundle while it holds no presenter, so state arriving
            // after a presenter exists would be ignored.
            if (mPresenterDelegate.presenter != null) {
                throw new IllegalArgumentException("onRestoreInstanceState() should be called before onResume()");
            }

            // Copy the saved state through a parcel before handing it to the delegate
            byte[] bytes = ParcelFn.marshall(bundle);
            Parcel parcel = Parcel.obtain();
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            Object state = parcel.readValue(ParcelFn.CLASS_LOADER);
            parcel.recycle();
            mPresenterDelegate.bundle = (Bundle) state;
        }

        // Looks the presenter up by its saved id or creates one, then clears the delegate's bundle
        // so the lookup happens only once.
        Presenter presenter = mPresenterDelegate.getPresenter();
        if (presenter != null) {
            presenter.takeView(this);
        }
    }

    @Override
    public void onDestroy() {
        boolean finishing = isFinishing();
        Presenter presenter = mPresenterDelegate.presenter;
        if (presenter != null) {
            presenter.dropView();

            // When the activity is not finishing, the presenter stays registered under its id so
            // the next activity instance finds it.
            if (finishing) {
                mPresenterDelegate.presenter.deInit();
                PresenterStorage storage = PresenterStorage.getInstance();
                storage.idToPresenter.remove(storage.presenterToId.remove(presenter));
                mPresenterDelegate.presenter = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_PRESENTER_STATE, mPresenterDelegate.onSaveInstanceState());
    }

    @Override
    public void onStart() {
        super.onStart();
        Presenter presenter = mPresenterDelegate.presenter;
        if (presenter != null) {
            presenter.start();
        }
    }

    @Override
    public void onStop() {
        Presenter presenter = mPresenterDelegate.presenter;
        if (presenter != null) {
            presenter.stop();
        }
        super.onStop();
    }

    private static final String KEY_PRESENTER_STATE = "presenter_state";
}
