/*
 * getItemOffsets reserves mSize pixels after each child: below it in the vertical case, to its
 * right otherwise. onDraw paints a rectangle exactly in that gap, starting at the child's bottom
 * or right edge. Every child gets a divider, the last one included.
 */
package dev.seltadex.apps.anexplorer.directory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A one-pixel line under each row (orientation 1, vertical) or right of each column
 * (orientation 0), inset by mLeftInset and mRightInset.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL_LIST = 0;
    public static final int VERTICAL_LIST = 1;

    public final int mOrientation;
    public final Paint mPaint = new Paint();
    public final int mSize;
    public int mLeftInset;
    public int mRightInset;

    public DividerItemDecoration(Context context, int orientation) {
        mOrientation = orientation;
        // Black at alpha 0x1F, a faint translucent line.
        mPaint.setColor(0x1F000000);
        // Half the screen density, rounded, and at least 1 pixel. Density 3.0 gives round(1.5) =
        // 2, density 1.0 gives round(0.5) = 1, and density 0.75 gives 0, which is raised to 1.
        mSize = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density / 2));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View child = parent.getChildAt(i);
            // Any orientation other than 1 takes the horizontal branch.
            if (mOrientation == VERTICAL_LIST) {
                final int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft() + mLeftInset, top,
                        parent.getWidth() - parent.getPaddingRight() - mRightInset, top + mSize, mPaint);
            } else {
                final int left = child.getRight();
                // In the horizontal case the insets apply to top and bottom: mLeftInset moves the
                // top down and mRightInset moves the bottom up.
                c.drawRect(left, parent.getPaddingTop() + mLeftInset, left + mSize,
                        parent.getHeight() - parent.getPaddingBottom() - mRightInset, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }
}
