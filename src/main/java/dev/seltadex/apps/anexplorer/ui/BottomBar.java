/*
 * A bottom action bar that rebuilds its row of buttons from lists of ButtonInfo each time refresh
 * runs. It can append a last overflow button that opens the menu list in a popup. Callers assign
 * the lists, the listener and the overflow flag, then call refresh, either directly or through
 * getConfigure().apply(). Taps on enabled bar buttons and on enabled popup items both reach the
 * single OnMenuClickListener with the button's id; disabled entries are drawn in the dimmed colors
 * and get no click handler. The popup that is showing is held in mPopupWindow, which an item tap
 * dismisses and clears.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dv.fileexplorer.filebrowser.filemanager.R;

import java.util.List;

public class BottomBar extends FrameLayout {
    /**
     * Taken from the inflated wrapper layout; refresh empties and refills it each time.
     */
    public LinearLayout mBarButtonsContainer;

    /**
     * Popup opened by the overflow button; an item tap dismisses it and sets this back to null.
     */
    public PopupWindow mPopupWindow;
    /**
     * refresh adds the overflow button only when this is true and the menu list is non-empty.
     */
    public boolean mShowMenuEntrance;
    public Configure mConfigure;

    public OnMenuClickListener mOnMenuClickListener;
    /**
     * Both lists are read at refresh time, so edits to them or to a ButtonInfo show only after the
     * next refresh.
     */
    public List<ButtonInfo> mBarButtonInfos;
    public List<ButtonInfo> mMenuButtonInfos;

    public BottomBar(Context context) {
        super(context);
        init(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        // Configure holds no state of its own; it only exposes apply, which calls refresh.
        mConfigure = new Configure();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this bar as root attaches the layout to it, so wrapperView is the bar
        // itself and the lookup below searches its new children.
        View wrapperView = layoutInflater.inflate(R.layout.ef, this);
        mBarButtonsContainer = wrapperView.findViewById(R.id.j4);
    }

    public Configure getConfigure() {
        return mConfigure;
    }

    /**
     * GONE rather than INVISIBLE, so the bar gives up its layout space.
     */
    public void hide() {
        setVisibility(View.GONE);
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        this.mOnMenuClickListener = onMenuClickListener;
    }

    public void setShowMenuEntrance(boolean showMenuEntrance) {
        mShowMenuEntrance = showMenuEntrance;
    }

    public void refresh() {
        // Every button view is rebuilt from scratch, so listeners from the previous refresh are
        // dropped along with their views.
        mBarButtonsContainer.removeAllViews();
        // When the bar list is null or empty, the overflow button is skipped as well, even if menu
        // entries exist.
        if (mBarButtonInfos != null && mBarButtonInfos.size() > 0) {
            for (final ButtonInfo buttonInfo : mBarButtonInfos) {
                // Hidden buttons are left out entirely, while disabled ones are still drawn in the
                // dimmed colors.
                if (!buttonInfo.visible) {
                    continue;
                }

                View buttonView = LayoutInflater.from(getContext()).inflate(R.layout.fd, mBarButtonsContainer, false);
                ImageView buttonImageView = buttonView.findViewById(R.id.i1);
                TextView buttonTextView = buttonView.findViewById(R.id.sd);

                buttonImageView.setImageResource(buttonInfo.iconResId);
                if (buttonInfo.enabled) {
                    // The listener field is read at tap time, so a listener set after refresh
                    // still gets this button's id.
                    buttonView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnMenuClickListener != null) {
                                mOnMenuClickListener.onMenuClick(buttonInfo.id);
                            }
                        }
                    });
                }
                buttonImageView.setColorFilter(ContextCompat.getColor(getContext(), buttonInfo.enabled
                        ? R.color.ki
                        : R.color.kj));
                buttonTextView.setTextColor(ContextCompat.getColor(getContext(), buttonInfo.enabled
                        ? R.color.a8
                        : R.color.a9));
                buttonView.setBackgroundResource(R.drawable.j0);
                buttonTextView.setText(buttonInfo.nameResId);

                mBarButtonsContainer.addView(buttonView);
            }
            if (mShowMenuEntrance && mMenuButtonInfos != null && mMenuButtonInfos.size() > 0) {
                // The overflow entry reuses the bar item layout, with a fixed icon and label.
                View buttonView = LayoutInflater.from(getContext()).inflate(R.layout.fd, mBarButtonsContainer, false);
                ImageView buttonImageView = buttonView.findViewById(R.id.i1);
                TextView buttonTextView = buttonView.findViewById(R.id.sd);

                buttonImageView.setImageResource(R.drawable.km);
                buttonImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.ki));
                buttonView.setBackgroundResource(R.drawable.j0);
                buttonTextView.setText(R.string.ld);

                // The overflow counts as enabled if at least one menu entry is enabled; with three
                // entries that are all disabled, the button is dimmed and has no click handler.
                boolean anyMenuEnabled = false;
                if (mMenuButtonInfos != null) {
                    for (ButtonInfo menuButtonInfo : mMenuButtonInfos) {
                        if (menuButtonInfo.enabled) {
                            anyMenuEnabled = true;
                            break;
                        }
                    }
                }

                buttonImageView.setColorFilter(ContextCompat.getColor(getContext(), anyMenuEnabled
                        ? R.color.ki
                        : R.color.kj));
                buttonTextView.setTextColor(ContextCompat.getColor(getContext(), anyMenuEnabled
                        ? R.color.a8
                        : R.color.a9));

                if (anyMenuEnabled) {
                    buttonView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the field when tapped, so the popup shows the menu list as it
                            // is at that moment, not as it was at refresh.
                            showDropDownMenu(v, mMenuButtonInfos);
                        }
                    });
                }

                mBarButtonsContainer.addView(buttonView);
            }
        }
    }

    public final void showDropDownMenu(View anchorView, final List<ButtonInfo> buttonInfos) {
        // A null or empty list opens no popup and leaves mPopupWindow as it was.
        if (buttonInfos == null || buttonInfos.size() <= 0) {
            return;
        }

        LinearLayout vContainerGroup = (LinearLayout) View.inflate(getContext(), R.layout.eo, null);
        // Removes any children the container layout declares, so only the entries added below
        // remain.
        vContainerGroup.removeAllViewsInLayout();
        for (int i = 0, size = buttonInfos.size(); i < size; i++) {
            final ButtonInfo buttonInfo = buttonInfos.get(i);
            LinearLayout vItemGroup = (LinearLayout) View.inflate(getContext(), R.layout.en, null);
            ImageView iconImageView = vItemGroup.findViewById(R.id.i2);
            iconImageView.setImageResource(buttonInfo.iconResId);
            iconImageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.l5));
            TextView textView = vItemGroup.findViewById(R.id.sc);
            textView.setText(buttonInfo.nameResId);
            if (buttonInfo.enabled) {
                vItemGroup.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is closed and cleared before the listener runs.
                        if (mPopupWindow != null) {
                            mPopupWindow.dismiss();
                            mPopupWindow = null;
                        }

                        if (mOnMenuClickListener != null) {
                            mOnMenuClickListener.onMenuClick(buttonInfo.id);
                        }
                    }
                });
            }
            iconImageView.setColorFilter(ContextCompat.getColor(getContext(), buttonInfo.enabled
                    ? R.color.ki
                    : R.color.kj));
            textView.setTextColor(ContextCompat.getColor(getContext(), buttonInfo.enabled
                    ? R.color.a8
                    : R.color.a9));

            vContainerGroup.addView(vItemGroup);
        }

        // Measuring with UNSPECIFIED on both axes gives the menu's natural size, which sets the
        // popup width and its upward offset below.
        vContainerGroup.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        final int menuWidth = vContainerGroup.getMeasuredWidth();
        final int menuHeight = vContainerGroup.getMeasuredHeight();
        mPopupWindow = new PopupWindow(vContainerGroup, menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        int popupXPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.j6);
        int[] anchorLocationArray = new int[2];
        anchorView.getLocationInWindow(anchorLocationArray);

        // Before API 17 the configuration has no layout direction, so left-to-right is assumed.
        int layoutDirection = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? View.LAYOUT_DIRECTION_LTR : getContext().getResources().getConfiguration().getLayoutDirection();
        boolean isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        int xOff;
        if (isRtl) {
            // In RTL the x offset is 0; otherwise it is the display width in pixels, for example
            // 1080 on a 1080-pixel-wide display.
            xOff = 0;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
            xOff = displayMetrics.widthPixels;
        }
        // Puts the menu's bottom near the anchor's top: an anchor top of 1800, a menu height of
        // 400 and a dimension of 24 px give y = 1800 - 400 + 24 = 1424.
        int yOff = anchorLocationArray[1] - menuHeight + popupXPadding;
        mPopupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xOff, yOff);
        // These flags are set after showAtLocation, so the update() call below is what applies
        // them to the popup already on screen.
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
    }

    public interface OnMenuClickListener {
        void onMenuClick(int buttonId);
    }

    /**
     * Inner rather than static, so apply can refresh the bar that owns it and return that bar for
     * chaining.
     */
    public class Configure {
        public Configure() {

        }

        public BottomBar apply() {
            refresh();
            return BottomBar.this;
        }
    }

    /**
     * One button's data: id is what the listener receives, the two resource ids choose the icon
     * and the label, and visible and enabled decide whether it is drawn and whether it responds.
     */
    public static class ButtonInfo {
        public final int id;
        public final int weight;

        public int iconResId;
        public int nameResId;

        /**
         * Starts true, so a button is hidden only when code clears this; enabled is set by the
         * constructor.
         */
        public boolean visible = true;
        public boolean enabled;

        public ButtonInfo(int id, int weight, int iconResId, int nameResId, boolean enabled) {
            this.id = id;
            this.weight = weight;
            this.iconResId = iconResId;
            this.nameResId = nameResId;
            this.enabled = enabled;
        }
    }
}
