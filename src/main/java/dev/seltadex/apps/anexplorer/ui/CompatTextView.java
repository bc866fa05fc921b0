/*
 * Adds nothing to AppCompatTextView; its three constructors forward unchanged, so the view can be
 * built from code, inflated from a layout, or given a default style attribute.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view of the list screens (their empty message).
 */
public class CompatTextView extends AppCompatTextView {
    public CompatTextView(Context context) {
        super(context);
    }

    public CompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CompatTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
