/*
 * Row with an optional icon and comment that reports a click on the whole row to one listener,
 * passing its list position and item id. The id given to the constructor becomes the view id,
 * which both the click callback and the adapter's id lookup read. Subclasses that return false
 * from isWholeViewClickable get no row click handler and no ripple background.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public abstract class ThinkListItemView extends ThinkListItem implements View.OnClickListener{
    /**
     * Provide callback interface for listening item view clicks
     *
     */
    public interface OnThinkItemClickListener {
        /**
         * Callback when item view is clicked.
         *
         * @param v Clicked view
         */
        void onThinkItemClick(View v, int position, int itemId);
    }
    public OnThinkItemClickListener mThinkItemClickListener = null;
    public TextView mCommentTextView;
    public ImageView mIconImageView;

    public ThinkListItemView(Context context, int itemId) {
        super(context);
        setId(itemId);
        // The base constructor has already inflated the layout, so these views can be found here.
        mIconImageView = findViewById(R.id.iv_list_item_icon);
        mCommentTextView = findViewById(R.id.th_tv_list_item_comment);
        findViewById(R.id.v_red_dot);
        AppCompatTextView tvRemark = findViewById(R.id.tv_remark);
    }

    @Override
    public void initData() {
        // Called by ThinkList.setAdapter for each row, after construction.
        if (isWholeViewClickable()) {
            setOnClickListener(this);
            setBackgroundResource(R.drawable.th_bg_ripple_select);
        }
    }

    @Override
    public void onClick(View v) {
        // Only clicks on the row itself are reported. A subclass may register this as the listener
        // for child views and handle those clicks in its own onClick.
        if (v == this && mThinkItemClickListener != null) {
            mThinkItemClickListener.onThinkItemClick(v, getPosition(), getId());
        }
    }

    public void setComment(CharSequence charSequence) {
        mCommentTextView.setText(charSequence);
        mCommentTextView.setVisibility(VISIBLE);
    }

    public void setIcon(int resId) {
        mIconImageView.setImageResource(resId);
        mIconImageView.setVisibility(VISIBLE);
    }

    public void setIcon(Drawable drawable) {
        mIconImageView.setImageDrawable(drawable);
        mIconImageView.setVisibility(VISIBLE);
    }

    public boolean isWholeViewClickable() {
        return true;
    }

    public void setIconColorFilter(int color){
        mIconImageView.setColorFilter(color);
    }

    public void setThinkItemClickListener(OnThinkItemClickListener listener){
        mThinkItemClickListener = listener;
    }
}
