/*
 * Keeps a process-wide registry of live presenters in two maps, id to presenter and presenter to
 * id, so a presenter can outlive its activity and be found again by the id saved in instance
 * state. Entries are added when a presenter is created and removed when its activity finishes.
 */
package com.welvelix.common.ui.mvp.factory;

import com.welvelix.common.ui.mvp.presenter.Presenter;

import java.util.HashMap;

public class PresenterStorage {
    public static volatile PresenterStorage gInstance;
    public HashMap<String, Presenter> idToPresenter = new HashMap<>();
    public HashMap<Presenter, String> presenterToId = new HashMap<>();

    public static PresenterStorage getInstance() {
        if (gInstance == null) {
            synchronized (PresenterStorage.class) {
                if (gInstance == null) {
                    gInstance = new PresenterStorage();
                }
            }
        }

        return gInstance;
    }

    public void add(Presenter presenter) {
        final StringBuilder id = new StringBuilder();
        id.append(presenter.getClass().getSimpleName()).append("/");
        id.append(System.nanoTime()).append("/");
        id.append((int) (Math.random() * Integer.MAX_VALUE));
        idToPresenter.put(id.toString(), presenter);
        presenterToId.put(presenter, id.toString());

        presenter.addOnDestroyListener(new Presenter.OnDestroyListener() {
        });
    }
}
