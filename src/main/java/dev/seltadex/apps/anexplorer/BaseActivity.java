/*
 * Declares what document-browsing screens provide to their fragments: the shared display State,
 * document picking, action mode, status bar setup, and a check for storage that still needs write
 * permission. The ACTION_ codes fill State.action. State is carried through saved instance state
 * as a Parcelable. Because writeToParcel and createFromParcel read and write fields by position,
 * both must keep the same field order.
 */
package dev.seltadex.apps.anexplorer;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import dev.seltadex.apps.anexplorer.common.ActionBarActivity;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;

/**
 * Base of the screens that browse documents: their display state and what their fragments ask
 * of them.
 */
public abstract class BaseActivity extends ActionBarActivity {
    public static final int ACTION_OPEN = 1;
    public static final int ACTION_CREATE = 2;
    public static final int ACTION_GET_CONTENT = 3;
    public static final int ACTION_OPEN_TREE = 4;
    public static final int ACTION_MANAGE = 5;
    public static final int ACTION_BROWSE = 6;

    public abstract State getDisplayState();

    public abstract void onDocumentPicked(DocumentInfo doc);

    public abstract void onStateChanged();

    public abstract void setInfoDrawerOpen(boolean open);

    public abstract boolean isShowAsDialog();

    public abstract boolean getActionMode();

    public abstract void setActionMode(boolean actionMode);

    public abstract void updateActionItems(RecyclerView recyclerView);

    public abstract void setUpDefaultStatusBar();

    public abstract void setUpStatusBar();

    public abstract boolean isSAFIssue(String documentId);

    /**
     * How documents are shown and picked: the action the screen was started for, the sort order
     * the user chose (0 for none) and the one in force, and the saved view state of each folder.
     */
    public static class State implements Parcelable {
        /**
         * Holds one of the ACTION_ codes declared above.
         */
        public int action;
        public String[] acceptMimes;
        public int userSortOrder;
        public int derivedSortOrder;
        public boolean showHiddenFiles;
        public boolean showThumbnail = true;
        /**
         * Never null after construction or unparcelling. The map is written entry by entry, not as
         * a whole.
         */
        public HashMap<String, SparseArray<Parcelable>> dirState = new HashMap<>();

        public State() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Each field is written in the order createFromParcel reads it back. A new field must
            // be added at the same position in both methods.
            out.writeInt(action);
            out.writeStringArray(acceptMimes);
            out.writeInt(userSortOrder);
            out.writeInt(derivedSortOrder);
            // Booleans travel as the ints 1 and 0, and any nonzero value reads back as true.
            out.writeInt(showHiddenFiles ? 1 : 0);
            out.writeInt(showThumbnail ? 1 : 0);
            // The entry count goes first so the reader knows how many key and array pairs follow.
            // For example, two folders write 2, then key, array, key, array.
            out.writeInt(dirState.size());
            for (String key : dirState.keySet()) {
                out.writeString(key);
                out.writeSparseArray((SparseArray) dirState.get(key));
            }
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel in) {
                final State state = new State();
                state.action = in.readInt();
                // A null array written by writeStringArray comes back as null here, so acceptMimes
                // can be null after restoring.
                state.acceptMimes = in.createStringArray();
                state.userSortOrder = in.readInt();
                state.derivedSortOrder = in.readInt();
                state.showHiddenFiles = in.readInt() != 0;
                state.showThumbnail = in.readInt() != 0;
                final int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    final String key = in.readString();
                    // The parcel does not keep the element type, so the double cast restores it.
                    // This class's loader is used to resolve the saved Parcelable entries.
                    state.dirState.put(key, (SparseArray<Parcelable>) (SparseArray) in.readSparseArray(State.class.getClassLoader()));
                }
                return state;
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }
}
