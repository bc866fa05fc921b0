/*
 * Gives every item the same margin on all four sides, so neighbouring tiles sit 4 dp apart and
 * edge tiles sit 2 dp from the list.
 */
package dev.seltadex.apps.anexplorer.directory;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An even margin of 2 dp around each tile of a grid.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {
    public final int mMargin;

    public MarginDecoration(Context context) {
        // Converted from dp and rounded to whole pixels: at density 2.75, 5.5 px rounds to 6.
        mMargin = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mMargin, mMargin, mMargin, mMargin);
    }
}
