/*
 * ensureList looks up the list and progress views lazily and throws if the view is not created or
 * lacks the list. onDestroyView forgets them, so the next view is looked up afresh. The adapter is
 * held apart from the view, so an adapter set before lookup is attached once ensureList runs. For
 * subclasses that opt in, onSaveInstanceState stores a state object in the shared map and puts its
 * random key in the bundle. onActivityCreated then takes the object back out by that key.
 */
package dev.seltadex.apps.anexplorer.common;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.UUID;

import dv.fileexplorer.filebrowser.filemanager.R;

/**
 * Fragment showing a recycler view (id android:id/list in its layout) and, while it loads, its
 * progress view (id my). A subclass that uses the hacked saved instance keeps its saved state as
 * objects in BundleHackedCollections, under a key the real bundle carries.
 */
public class RecyclerFragment extends Fragment {
    /**
     * Bundle key whose value is the map key of the saved state object.
     */
    private static final String KEY_HACKED_STATE = "hacked_state_key";

    public RecyclerView mRecyclerView;
    public RecyclerView.Adapter mAdapter;
    public View mProgressView;
    public boolean mListShown;

    /**
     * Click callbacks of the rows of a document list.
     */
    public static class RecyclerItemClickListener {
        public interface OnItemClickListener {
            void onItemClick(View view, int position);

            void onItemLongClick(View view, int position);

            void onItemViewClick(View view, int position);
        }
    }

    /**
     * Subclasses return true to get the two hacked callbacks; with false, neither is called.
     */
    public boolean useHackedSavedInstance() {
        return false;
    }

    public void onActivityCreatedHacked(BundleHacked savedInstanceState) {
    }

    public void onSaveInstanceStateHacked(BundleHacked outState) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (useHackedSavedInstance()) {
            BundleHacked hacked = null;
            if (savedInstanceState != null) {
                final String key = savedInstanceState.getString(KEY_HACKED_STATE);
                if (key != null) {
                    // remove rather than get, so each saved object is handed back once and leaves
                    // the map; a key with no entry gives null.
                    hacked = BundleHackedCollections.getInstance().mData.remove(key);
                }
            }
            // Gets null on a first start or when no object was found, so overrides must accept
            // null.
            onActivityCreatedHacked(hacked);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (useHackedSavedInstance()) {
            final BundleHacked hacked = new BundleHacked();
            onSaveInstanceStateHacked(hacked);
            // A fresh random key for every save keeps objects from different saves apart in the
            // shared map.
            final String key = UUID.randomUUID().toString();
            BundleHackedCollections.getInstance().mData.put(key, hacked);
            outState.putString(KEY_HACKED_STATE, key);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing these makes the next ensureList look them up in the new view; mAdapter is kept
        // and is reattached at that point.
        mRecyclerView = null;
        mProgressView = null;
        mListShown = false;
        super.onDestroyView();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mAdapter = adapter;
        ensureList();
        // ensureList throws when no view exists, so this works only between onViewCreated and
        // onDestroyView.
        mRecyclerView.setAdapter(adapter);
    }

    public void setListShown(boolean shown) {
        setListShown(shown, true);
    }

    /**
     * As setListShown, without the fade.
     */
    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown, false);
    }

    private void setListShown(boolean shown, boolean animate) {
        ensureList();
        // mListShown starts true after lookup, so a first setListShown(true) does nothing, and a
        // first setListShown(false) hides the list and shows the progress view.
        if (mListShown == shown) {
            return;
        }
        mListShown = shown;
        // The progress view is optional; without it, only the list's visibility changes.
        if (mProgressView != null) {
            mProgressView.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
        mRecyclerView.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Only showing fades in, from alpha 0 to 1; hiding takes effect at once.
        if (animate && shown) {
            mRecyclerView.setAlpha(0f);
            mRecyclerView.animate().alpha(1f);
        }
    }

    public void ensureList() {
        if (mRecyclerView != null) {
            return;
        }
        final View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        mRecyclerView = root.findViewById(android.R.id.list);
        if (mRecyclerView == null) {
            throw new RuntimeException("The content must have a RecyclerView whose id is android.R.id.list");
        }
        mProgressView = root.findViewById(R.id.my);
        // A freshly looked-up list counts as shown, whatever the layout's own visibility.
        mListShown = true;
        if (mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }
}
