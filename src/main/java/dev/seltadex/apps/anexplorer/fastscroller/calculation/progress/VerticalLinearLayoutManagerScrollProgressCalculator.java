package dev.seltadex.apps.anexplorer.fastscroller.calculation.progress;

import androidx.recyclerview.widget.RecyclerView;

import dev.seltadex.apps.anexplorer.fastscroller.calculation.VerticalScrollBoundsProvider;

public class VerticalLinearLayoutManagerScrollProgressCalculator
        implements TouchableScrollProgressCalculator {
    public final VerticalScrollBoundsProvider mScrollBoundsProvider;

    public VerticalLinearLayoutManagerScrollProgressCalculator(
            VerticalScrollBoundsProvider scrollBoundsProvider) {
        mScrollBoundsProvider = scrollBoundsProvider;
    }

    public float calculateScrollProgress(RecyclerView recyclerView) {
        // A null view reports zero progress instead of throwing.
        if (recyclerView == null) {
            return 0;
        }
        // Offset over scrollable distance, e.g. offset 300, range 1300, height 300 gives 300 /
        // 1000 = 0.3. A list that fits the view has nothing to scroll and reports zero.
        int scrollableRange = recyclerView.computeVerticalScrollRange() - recyclerView.getHeight();
        if (scrollableRange <= 0) {
            return 0;
        }
        return recyclerView.computeVerticalScrollOffset() / (float) scrollableRange;
    }
}
