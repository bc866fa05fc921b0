/*
 * A tab item view that inflates the th_tab layout into itself and offers setters for its icon,
 * title and red-dot views. The three child views are looked up once in the constructor, so every
 * setter assumes the layout contains the matching id.
 */
package com.welvelix.common.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvelix.common.ui.R;

public class ThTabView extends FrameLayout {
    public ImageView mIconImageView;
    public TextView mTitleTextView;
    public View mRedDotView;

    public ThTabView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as the root attaches the layout directly inside the
        // FrameLayout, so findViewById on the returned view searches the tab's own children.
        View view = inflater.inflate(R.layout.th_tab, this);

        mIconImageView = view.findViewById(R.id.iv_icon);
        mTitleTextView = view.findViewById(R.id.tv_title);
        mRedDotView = view.findViewById(R.id.v_red_dot);
    }

    public void setIcon(int resId) {
        mIconImageView.setImageResource(resId);
    }

    public void setIcon(Drawable drawable) {
        mIconImageView.setImageDrawable(drawable);
    }

    /**
     * The tint is applied on top of whichever icon is set, whether from a resource or a drawable.
     */
    public void setIconColorFilter(int color) {
        mIconImageView.setColorFilter(color);
    }

    public void setTitleText(String title) {
        mTitleTextView.setText(title);
    }

    public void setTitleTextColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    /**
     * The hide methods use GONE, so the hidden view gives up its space. None of the methods here
     * show it again; that takes setting visibility on the public field.
     */
    public void hideRedDot() {
        mRedDotView.setVisibility(GONE);
    }

    public void hideIcon() {
        mIconImageView.setVisibility(GONE);
    }

    public void hideTitle() {
        mTitleTextView.setVisibility(GONE);
    }
}
