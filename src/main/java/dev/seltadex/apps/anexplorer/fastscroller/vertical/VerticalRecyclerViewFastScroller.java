/*
 * Draws a small rounded handle along the end edge of a list and keeps its height offset in step
 * with how far the list has scrolled, as reported by a linear-layout progress calculator. The
 * owner wires it up by passing the list to setRecyclerView and adding the listener from
 * getOnScrollListener to the list. Each scroll then moves the handle and, while the scroller is in
 * use, shows it and restarts the hide timer. Touches map the finger's height to an adapter
 * position and jump the list there. The calculator is built lazily from the current height and
 * dropped whenever the size changes.
 */
package dev.seltadex.apps.anexplorer.fastscroller.vertical;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import dev.seltadex.apps.anexplorer.fastscroller.calculation.VerticalScrollBoundsProvider;
import dev.seltadex.apps.anexplorer.fastscroller.calculation.progress.VerticalLinearLayoutManagerScrollProgressCalculator;

/**
 * A handle at the side of a list that follows its scroll position and, dragged, scrolls it. It
 * shows while the list scrolls and hides after the timeout; a list too short to need it (not in
 * use) never shows it.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {
    public final View mHandle;
    public RecyclerView mRecyclerView;
    public VerticalLinearLayoutManagerScrollProgressCalculator mScrollProgressCalculator;
    /**
     * The number of milliseconds the scroller stays visible after the last scroll or drag.
     */
    public long mTimeout = 1000L;
    public boolean mInUse;

    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.INVISIBLE);
        }
    };

    private final RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only vertical movement shows the scroller. The handle is repositioned on every
            // callback, so it is already in the right place when the scroller next appears.
            if (dy != 0 && mInUse) {
                show();
            }
            moveHandleToProgress();
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;
        mHandle = new View(context);
        final GradientDrawable handle = new GradientDrawable();
        handle.setColor(0xFF757575);
        handle.setCornerRadius(3 * density);
        mHandle.setBackground(handle);
        addView(mHandle, new LayoutParams(Math.round(6 * density), Math.round(48 * density), android.view.Gravity.END));
        setVisibility(View.INVISIBLE);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void setTimeout(long timeout) {
        mTimeout = timeout;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setInUse(boolean inUse) {
        mInUse = inUse;
        if (!inUse) {
            removeCallbacks(mHideRunnable);
            setVisibility(View.INVISIBLE);
        }
    }

    private void show() {
        setVisibility(View.VISIBLE);
        // Dropping the pending hide first makes the timeout count from the latest call, so steady
        // scrolling keeps the scroller visible.
        removeCallbacks(mHideRunnable);
        postDelayed(mHideRunnable, mTimeout);
    }

    private VerticalLinearLayoutManagerScrollProgressCalculator getScrollProgressCalculator() {
        if (mScrollProgressCalculator == null) {
            // The track runs from 0 to the view height minus the handle height, so the handle's
            // bottom stops at the view's bottom: a view 1000 px tall with a 144 px handle gives a
            // track of 0 to 856.
            mScrollProgressCalculator = new VerticalLinearLayoutManagerScrollProgressCalculator(
                    new VerticalScrollBoundsProvider(0, getHeight() - mHandle.getHeight()));
        }
        return mScrollProgressCalculator;
    }

    private void moveHandleToProgress() {
        // Before layout the height is 0 and no bounds can be built, so the handle waits for the
        // next scroll.
        if (mRecyclerView == null || getHeight() == 0) {
            return;
        }
        final VerticalScrollBoundsProvider bounds = getScrollProgressCalculator().mScrollBoundsProvider;
        // Clamped to 0..1 so the handle never leaves the track; at progress 0.5 on a 0..856 track
        // it sits at 428.
        final float progress = Math.max(0f, Math.min(1f, getScrollProgressCalculator().calculateScrollProgress(mRecyclerView)));
        mHandle.setY(bounds.minScrollY + progress * (bounds.maxScrollY - bounds.minScrollY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bounds depend on the height, so the next move rebuilds them.
        mScrollProgressCalculator = null;
    }

    /**
     * Dragging anywhere along the scroller scrolls the list to the same fraction of its length.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mInUse || mRecyclerView == null || mRecyclerView.getAdapter() == null || getVisibility() != View.VISIBLE) {
            return false;
        }
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // For example, with 200 items a touch at 75% of the height scrolls to position 150. A
            // touch at the very bottom gives 200, which is capped at 199.
            final float progress = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
            final int count = mRecyclerView.getAdapter().getItemCount();
            mRecyclerView.scrollToPosition(Math.min(count - 1, (int) (progress * count)));
            show();
            // Consuming ACTION_DOWN is what makes the view receive the MOVE events of the drag.
            return true;
        }
        // The end of the gesture is consumed as well; all other actions pass through.
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }
}
