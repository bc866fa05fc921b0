/*
 * Clickable row with a title, an optional value text and an optional large icon. The title passed
 * in is stored and only written to its view by initData, while setTitleText, the value setter and
 * the icon setters update their views at once.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

public class ThinkListItemViewOperation extends ThinkListItemView {
    public ImageView mBigIconImageView;
    public TextView mTitleTextView;
    public TextView mValueTextView;
    public String mTitle;

    public ThinkListItemViewOperation(Context context, int itemId, String title) {
        super(context, itemId);
        mBigIconImageView = findViewById(R.id.iv_list_item_big_icon);
        mTitle = title;
        mTitleTextView = findViewById(R.id.th_tv_list_item_text);
        mValueTextView = findViewById(R.id.th_tv_list_item_value);
    }

    @Override
    public void initData() {
        super.initData();
        mTitleTextView.setText(mTitle);
    }

    @Override
    public int getLayout() {
        return R.layout.th_thinklist_item_view_text_operation;
    }

    public void setValue(CharSequence charSequence) {
        mValueTextView.setText(charSequence);
        // Each of these setters also makes its view visible.
        mValueTextView.setVisibility(VISIBLE);
    }

    public void setValueTextColor(int color) {
        mValueTextView.setTextColor(color);
    }

    public void setBigIcon(int resId){
        mBigIconImageView.setImageResource(resId);
        mBigIconImageView.setVisibility(VISIBLE);
    }
    public void setBigIcon(Drawable drawable) {
        mBigIconImageView.setImageDrawable(drawable);
        mBigIconImageView.setVisibility(VISIBLE);
    }

    public void setBigIconFilter(int color){
        mBigIconImageView.setColorFilter(color);
    }

    public void setTitleText(String text) {
        mTitle = text;
        // Keeps mTitle in step, so a later initData, run when the list's adapter is set again,
        // shows this text rather than the constructor's title.
        mTitleTextView.setText(mTitle);
    }
}
