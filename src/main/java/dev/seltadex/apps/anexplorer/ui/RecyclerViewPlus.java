package dev.seltadex.apps.anexplorer.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Recycler view that lays its items out as a list (type 0) or as a grid (types 1 and 3, whose
 * first item may span the row); the grid has as many columns of 120 dp as the width holds, at
 * least two.
 */
public class RecyclerViewPlus extends RecyclerView {
    public static final int TYPE_LIST = 0;
    public static final int TYPE_GRID_WITH_HEADER = 1;
    public static final int TYPE_GRID = 3;

    public int mType = -1;
    public int mSpanCount = 2;

    public RecyclerViewPlus(Context context) {
        this(context, null);
    }

    public RecyclerViewPlus(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerViewPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setType(TYPE_LIST);
    }

    /**
     * A new layout manager is set only when the type changes.
     */
    public void setType(int type) {
        if (mType == type) {
            return;
        }
        mType = type;
        if (type == TYPE_LIST) {
            setLayoutManager(new LinearLayoutManager(getContext()));
        } else {
            final float density = getResources().getDisplayMetrics().density;
            final int widthDp = (int) (getResources().getDisplayMetrics().widthPixels / density);
            mSpanCount = Math.max(2, widthDp / 120);
            setLayoutManager(new GridLayoutManager(getContext(), mSpanCount));
        }
    }

    public int getSpanCount() {
        return mSpanCount;
    }
}
