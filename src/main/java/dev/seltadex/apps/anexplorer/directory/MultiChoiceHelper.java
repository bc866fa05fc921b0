/*
 * Keeps which adapter positions are checked, in a sparse map with a running count, and ties that
 * choice to an AppCompat action mode. A caller opens the mode with startSupportActionModeIfNeeded
 * before checking the first position, because setItemChecked reports changes to the listener only
 * while a mode is open. Unchecking the last position finishes the mode, and the wrapper's destroy
 * callback then clears every check and refreshes the adapter, so closing the mode by any route
 * ends the choice. The checked positions survive a restart through onSaveInstanceState and
 * onRestoreInstanceState, and the restore reopens the mode when any positions were saved.
 */
package dev.seltadex.apps.anexplorer.directory;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Choosing documents of a list: the checked positions and their count, and the action mode that is
 * open while any is checked.
 */
public class MultiChoiceHelper {
    private static final String KEY_CHECK_STATES = "check_states";

    public final AppCompatActivity mActivity;
    public final RecyclerView.Adapter mAdapter;
    /**
     * Positions never checked read as false, and unchecked ones stay in the map as false, so the
     * map's size can exceed checkedItemCount.
     */
    public SparseBooleanArray checkStates = new SparseBooleanArray();
    public int checkedItemCount;
    public boolean mMultiChoiceActive;
    public ActionMode choiceActionMode;
    public MultiChoiceModeListener mMultiChoiceModeListener;
    public MenuItem.OnMenuItemClickListener menuItemClickListener;

    /**
     * The action mode's callbacks, and the news of each position checked or unchecked.
     */
    public interface MultiChoiceModeListener extends ActionMode.Callback {
        void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
    }

    public MultiChoiceHelper(Activity activity, RecyclerView.Adapter adapter) {
        // The cast requires an AppCompatActivity; any other activity makes it throw
        // ClassCastException.
        mActivity = (AppCompatActivity) activity;
        mAdapter = adapter;
    }

    public void setMultiChoiceModeListener(MultiChoiceModeListener listener) {
        mMultiChoiceModeListener = listener;
    }

    public void startSupportActionModeIfNeeded() {
        // Opens the mode at most once. With no listener there is nothing to drive a mode, so none
        // starts.
        if (choiceActionMode == null && mMultiChoiceModeListener != null) {
            choiceActionMode = mActivity.startSupportActionMode(new ActionModeWrapper());
        }
    }

    public void setItemChecked(int position, boolean value, boolean notifyChanged) {
        // Comparing with the old value keeps the count exact on repeats: checking an already
        // checked position a second time leaves the count unchanged.
        final boolean oldValue = checkStates.get(position);
        checkStates.put(position, value);
        if (oldValue != value) {
            checkedItemCount += value ? 1 : -1;
            if (notifyChanged) {
                mAdapter.notifyItemChanged(position);
            }
            // With no open mode the listener hears nothing, although the state and the count still
            // change.
            if (choiceActionMode != null) {
                mMultiChoiceModeListener.onItemCheckedStateChanged(choiceActionMode, position, mAdapter.getItemId(position), value);
                // The last unchecked item closes the choice.
                if (checkedItemCount == 0) {
                    choiceActionMode.finish();
                }
            }
        }
    }

    public void clearChoices() {
        // Refreshes the adapter only when something was checked. Finishing the mode afterwards
        // runs the wrapper's destroy callback, which then finds the count already at zero.
        if (checkedItemCount > 0) {
            checkStates.clear();
            checkedItemCount = 0;
            mAdapter.notifyDataSetChanged();
        }
        if (choiceActionMode != null) {
            choiceActionMode.finish();
        }
    }

    public Parcelable onSaveInstanceState() {
        // Packs only the true entries, in key order: checks at 7 and 2, with 5 unchecked, save as
        // {2, 7}. The j bound stops the loop once the count is filled.
        final int[] positions = new int[checkedItemCount];
        for (int i = 0, j = 0; i < checkStates.size() && j < positions.length; i++) {
            if (checkStates.valueAt(i)) {
                positions[j++] = checkStates.keyAt(i);
            }
        }
        final Bundle state = new Bundle();
        state.putIntArray(KEY_CHECK_STATES, positions);
        return state;
    }

    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            return;
        }
        final int[] positions = ((Bundle) state).getIntArray(KEY_CHECK_STATES);
        if (positions == null) {
            return;
        }
        checkStates.clear();
        for (int position : positions) {
            checkStates.put(position, true);
        }
        // The restored positions are set without notifying the adapter, and the count is taken
        // from the array, so a save of {2, 7} restores two checks.
        checkedItemCount = positions.length;
        if (checkedItemCount > 0) {
            startSupportActionModeIfNeeded();
        }
    }

    /**
     * Hands the action mode's callbacks on, and forgets the choice when the mode is closed.
     */
    private class ActionModeWrapper implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return mMultiChoiceModeListener.onCreateActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return mMultiChoiceModeListener.onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return mMultiChoiceModeListener.onActionItemClicked(mode, item);
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mMultiChoiceModeListener.onDestroyActionMode(mode);
            // Cleared so that a later startSupportActionModeIfNeeded can open a new mode.
            choiceActionMode = null;
            if (checkedItemCount > 0) {
                checkStates.clear();
                checkedItemCount = 0;
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
