/*
 * Non-clickable row showing a key and a value text. Its setters only store values; initData, run
 * when a ThinkList's adapter is set, writes the texts and styling to the views. Changes made after
 * that show only when the adapter is set again.
 */
package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

public class ThinkListItemViewTextKeyValue extends ThinkListItemView {
    public int mKeyTextColor = 0;
    public int mValueTextColor = 0;
    public float mValueTextSize = 0.0F;
    public boolean mValueBold = false;
    public String mKey;
    public String mValue;

    public ThinkListItemViewTextKeyValue(Context context, int itemId, String key, String value) {
        super(context, itemId);
        mKey = key;
        mValue = value;
    }

    public void setKeyTextColor(int color) {
        mKeyTextColor = color;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public void setValueTextSizeInDip(float size) {
        mValueTextSize = size;
    }

    public void setValueTextBold(boolean bold) {
        mValueBold = bold;
    }

    @Override
    public void initData() {
        super.initData();
        TextView thKeyText = findViewById(R.id.th_tv_list_item_text_key);
        thKeyText.setText(mKey);
        // Zero means unset and keeps the layout's color, so a color value of 0 cannot be applied
        // through these setters.
        if (mKeyTextColor != 0) {
            thKeyText.setTextColor(mKeyTextColor);
        }

        TextView thValueText = findViewById(R.id.th_tv_list_item_text_value);
        thValueText.setText(mValue);
        if (mValueTextColor != 0) {
            thValueText.setTextColor(mValueTextColor);
        }
        if (mValueTextSize != 0) {
            // The size is in dip: for example, 16 gives 16dp text, while 0 keeps the layout's
            // size.
            thValueText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mValueTextSize);
        }
        if (mValueBold) {
            // Adds bold to the current typeface's style; false leaves the typeface as the layout
            // set it.
            thValueText.setTypeface(thValueText.getTypeface(), Typeface.BOLD);
        }
    }

    @Override
    public int getLayout() {
        return R.layout.th_thinklist_item_view_text_key_value;
    }

    @Override
    public boolean isWholeViewClickable() {
        return false;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
