package dev.seltadex.apps.anexplorer;

import androidx.fragment.app.Fragment;

import dev.seltadex.apps.anexplorer.fragment.DirectoryFragment;
import dev.seltadex.apps.anexplorer.fragment.ImageAndVideoFragment;
import dev.seltadex.apps.anexplorer.ui.SortByDialogFragment;

public class DocumentsActivity$8 implements SortByDialogFragment.OnSortByListener {
    public final DocumentsActivity this$0;

    public DocumentsActivity$8(DocumentsActivity documentsActivity) {
        this$0 = documentsActivity;
    }

    @Override
    public void onSortBy(int sortBy) {
        // Store the new order in shared state before notifying, so each fragment reads it when it
        // refreshes.
        this$0.mState.userSortOrder = sortBy;
        Fragment currentDirectory = DirectoryFragment.get(this$0.getSupportFragmentManager());
        // get may return null or another fragment type, and instanceof skips both. Either view,
        // both or neither may be present, so each is checked on its own.
        if (currentDirectory instanceof DirectoryFragment) {
            ((DirectoryFragment) currentDirectory).onUserSortOrderChanged();
        }
        Fragment currentImageAndVideoFragment = ImageAndVideoFragment.get(this$0.getSupportFragmentManager());
        if (currentImageAndVideoFragment instanceof ImageAndVideoFragment) {
            ((ImageAndVideoFragment) currentImageAndVideoFragment).onUserSortOrderChanged();
        }
    }
}
