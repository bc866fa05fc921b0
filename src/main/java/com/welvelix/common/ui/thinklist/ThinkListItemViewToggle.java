package com.welvelix.common.ui.thinklist;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Row with a title and a toggle button. Only the button is clickable, and its clicks arrive in
 * onClick.
 */
public class ThinkListItemViewToggle extends ThinkListItemView {
    public OnToggleButtonClickListener mToggleButtonClickListener;
    public TextView mTitleTextView;
    public String mTitle;
    public ThinkToggleButton mToggleButton;

    public ThinkListItemViewToggle(Context context, int itemId, String title, boolean bOn) {
        super(context, itemId);

        mTitle = title;
        mTitleTextView = findViewById(R.id.th_tv_list_item_text);
        mToggleButton = findViewById(R.id.th_toggle_button);
        // Button clicks go to this row's onClick, not to the base whole-row handling.
        mToggleButton.setOnClickListener(this);
        // The initial state is set before any status listener is attached, so no
        // afterToggleButtonSwitched is fired for it.
        if (bOn) {
            mToggleButton.turnOn(false);
        } else {
            mToggleButton.turnOff(false);
        }
    }

    @Override
    public boolean isWholeViewClickable() {
        return false;
    }

    @Override
    public void initData() {
        super.initData();

        mTitleTextView.setText(mTitle);
    }

    @Override
    public int getLayout() {
        return R.layout.th_thinklist_item_view_text_toggle;
    }

    public interface OnCommentClickListener {
    }

    public void setCommentClickListener(OnCommentClickListener listener) {
        mCommentTextView.setOnClickListener(null);
    }

    public void setTitleTextColor(int color) {
        mTitleTextView.setTextColor(color);
    }

    public interface OnToggleButtonClickListener {
        /**
         * Callback when toggle button is clicked.
         * Provide a chance to do something before button status is changed.
         *
         * @return True to continue the task and change button status.
         * False to cancel the task and do nothing.
         */
        boolean beforeToggleButtonSwitched(View v, int position, int itemId, boolean bCheck);

        /**
         * Callback when toggle button is clicked.
         * Provide a chance to do something after button status is changed.
         */
        void afterToggleButtonSwitched(View v, int position, int itemId, boolean bCheck);
    }

    public void setToggleButtonClickListener(OnToggleButtonClickListener listener) {
        mToggleButtonClickListener = listener;
    }

    public boolean getToggleButtonStatus() {
        return mToggleButton.isTurnedOn();
    }

    /**
     * Forwards status changes to afterToggleButtonSwitched with this row's position and id.
     */
    public ThinkToggleButton.ThinkToggleButtonListener mToggleButtonListener = new ThinkToggleButton.ThinkToggleButtonListener() {
        @Override
        public void onStatusChanged(ThinkToggleButton toggleButton, boolean bOn) {
            if (mToggleButtonClickListener != null) {
                mToggleButtonClickListener.afterToggleButtonSwitched(toggleButton, getPosition(), getId(), bOn);
            }
        }
    };

    /**
     * Clears the status listener first, so changes made from code don't report
     * afterToggleButtonSwitched. Setting the current state does nothing, unless a slide is
     * running: it is stopped and the requested state is set.
     */
    public void setToggleButtonStatus(boolean bOn) {
        mToggleButton.setThinkToggleButtonListener(null);
        if (bOn == mToggleButton.isTurnedOn() && !mToggleButton.mIsTurningWithAnimation) {
            return;
        }

        if (bOn) {
            mToggleButton.turnOn(false);
        } else {
            mToggleButton.turnOff(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Reattached on every click because setToggleButtonStatus removes it.
        mToggleButton.setThinkToggleButtonListener(mToggleButtonListener);
        if (mToggleButtonClickListener == null) {
            if (mToggleButton.isTurnedOn()) {
                mToggleButton.turnOff(true);
            } else {
                mToggleButton.turnOn(true);
            }
        } else {
            // Receives the state before switching. Returning false leaves the button as it is.
            boolean bChange = mToggleButtonClickListener.beforeToggleButtonSwitched(v,
                    getPosition(), getId(), mToggleButton.isTurnedOn());
            if (bChange) {
                if (mToggleButton.isTurnedOn()) {
                    mToggleButton.turnOff(true);
                } else {
                    mToggleButton.turnOn(true);
                }
            }
        }
    }
}
