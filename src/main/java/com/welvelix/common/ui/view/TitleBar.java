/*
 * Shows a title bar that holds three sibling panels inflated from one layout: view, edit and
 * search. Only the panel for mTitleMode is visible. The constructors read colours and elevation
 * from styled attributes, then bind each panel's views into a holder object. Callers change state
 * either through Configure followed by apply(), or through switchMode, and both paths end in
 * refresh(). refresh() sets the panel's visibility, colours and texts, then calls
 * refreshButtons(), which rebuilds the right-hand row from the mode's visible TitleButtonInfo
 * entries and splits them into directly shown buttons and an overflow popup. mTitleButtonInfoMap
 * is refilled on each rebuild, and button click handlers look their entry up in it by slot index.
 */
package com.welvelix.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.welvelix.common.ui.R;
import com.welvelix.common.util.AndroidUtils;
import com.welvelix.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar with view, edit and search modes.
 */
public class TitleBar extends FrameLayout {
    /**
     * Left button of the view mode panel. When it is null, refreshButtons hides the button and
     * refresh gives the title and subtitle a 15dp start padding instead.
     */
    public LeftButtonInfo mLeftButtonInfo;
    public Context mContext;
    /**
     * Background colour used by both the view panel and the search panel in refresh.
     */
    public int mTitleBackgroundColor;
    /**
     * Tint for view mode buttons, the overflow icon outside edit mode, and the search panel's exit
     * and clear buttons.
     */
    public int mTitleButtonColor;
    public int mTitleTextColor;
    public int mSubTitleTextColor;
    /**
     * Holder for the view mode panel's views and for its title, subtitle, end icon and right
     * button slot count.
     */
    public ViewHolder mViewModeViewHolder;

    public SearchModeViewHolder mSearchModeViewHolder;
    public View mRootView;
    /**
     * Tint for edit mode buttons, including the close button that replaces the left button in edit
     * mode.
     */
    public int mEditTitleButtonColor;
    public int mEditTitleBackgroundColor;
    /**
     * Text colour of the edit panel title. By default it falls back to the same colour resource as
     * the edit button tint.
     */
    public int mEditTitleTextColor;

    /**
     * Elevation in pixels. refresh() reapplies it through ViewCompat each time it runs.
     */
    public float mElevation;

    public TitleMode getTitleMode() {
        return mTitleMode;
    }

    /**
     * Current mode. The bar starts in View, and switchMode changes it and records the old value in
     * mPreTitleMode.
     */
    public TitleMode mTitleMode = TitleMode.View;

    public ViewHolder mEditModeViewHolder;


    public Configure mConfigure;

    /**
     * When this is non-null, refresh makes the view mode title area clickable, gives it the
     * selector background and routes its clicks here. When it is null, the background,
     * clickability and listener are all removed.
     */
    public View.OnClickListener mViewModeTitleOnclick;

    /**
     * Runs after the clear button has already emptied the search field, so the listener sees an
     * empty field.
     */
    public View.OnClickListener mCleanSearchButtonOnClick;

    /**
     * Runs after the edit panel's close button has already switched the mode back.
     */
    public View.OnClickListener mExitEditModeButtonOnclick;
    public SearchTextListener mSearchTextListener;

    /**
     * Buttons for view mode. getButtonItems also reads this list in search mode, and it skips
     * entries whose visible flag is false.
     */
    public List<TitleButtonInfo> mTitleViewButtonsInfo;
    public List<TitleButtonInfo> mTitleEditButtonsInfo;

    /**
     * Maps the slot index of each directly shown button to its info. refreshButtons clears the map
     * and setButton fills it again, so a click reads whatever entry sits at its index at click
     * time.
     */
    public SparseArray<TitleButtonInfo> mTitleButtonInfoMap = new SparseArray<>();

    public TitleBarCallback mCallback;

    /**
     * Mode that was active before the last switchMode. The edit panel's close button returns to
     * it, or to View when it is null.
     */
    public TitleMode mPreTitleMode = null;

    /**
     * Popup opened by the latest overflow click. Each click creates a new one, and each menu item
     * dismisses whichever popup this field holds.
     */
    public PopupWindow mPopupWindow;

    public TitleBar(Context context) {
        super(context);
        // Each constructor passes its arguments to init, which does all of the setup.
        init(context, null, 0);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public Configure getConfigure() {
        return mConfigure;
    }

    public LeftButtonInfo getLeftButtonInfo() {
        return mLeftButtonInfo;
    }

    /**
     * Reports whether the title bar is in its edit mode.
     */
    @Override
    public boolean isInEditMode() {
        // Overrides the framework method that layout tools use to detect preview rendering. Any
        // caller of isInEditMode on this view therefore gets the title mode answer: true only
        // while in Edit.
        return mTitleMode == TitleMode.Edit;
    }

    /**
     * Binds the view ids that the view and edit panels share. The holder's titleTruncateAt is
     * applied while binding, so it must be set before this call; changing it later has no effect
     * on the bound TextView.
     */
    public static void initViewHolder(ViewHolder viewHolder, View modeView) {
        viewHolder.containerView = modeView;
        viewHolder.leftButton = modeView.findViewById(R.id.th_btn_title_left_button);
        viewHolder.leftButtonHighlightDot = modeView.findViewById(R.id.th_iv_left_button_highlight_dot);
        viewHolder.progressBar = modeView.findViewById(R.id.th_progress_bar);
        // On API 21 and later, tints the indeterminate spinner with a fixed translucent colour
        // using SRC_IN. The null check covers a panel layout that has no progress bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (viewHolder.progressBar != null) {
                viewHolder.progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#AAffffff"), PorterDuff.Mode.SRC_IN);
            }
        }
        viewHolder.titleArea = modeView.findViewById(R.id.th_v_title);
        viewHolder.titleTextView = modeView.findViewById(R.id.th_tv_title);
        if (viewHolder.titleTextView != null) {
            viewHolder.titleTextView.setEllipsize(viewHolder.titleTruncateAt);
        }
        viewHolder.subtitleTextView = modeView.findViewById(R.id.th_tv_subtitle);
        viewHolder.titleEndIconImageView = modeView.findViewById(R.id.th_iv_title_end_icon);
        viewHolder.rightButtonsContainer = modeView.findViewById(R.id.ll_right_button_container);
    }

    /**
     * Steps run in a fixed order: read attributes, recycle the array, inflate the layout into this
     * view, bind the three holders, wire the search panel listeners, then call refresh. refresh
     * needs every holder bound first.
     */
    public final void init(Context context, AttributeSet attrs, int defStyle) {
        mContext = context;
        mConfigure = new Configure();

        // defStyle is the default style attribute. There is no default style resource.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyle, 0);
        // The background default comes from a theme attribute, which CommonUtils resolves to a
        // colour resource with a fixed fallback. The other colours fall back to plain colour
        // resources when the attribute is absent.
        mTitleBackgroundColor = typedArray.getColor(R.styleable.TitleBar_tb_titleBgColor, ContextCompat.getColor(getContext(), CommonUtils.getColorResIdOfAttr(context, R.attr.colorThTitleBarBgPrimary, R.color.th_title_bar_title_bg)));
        mTitleButtonColor = typedArray.getColor(R.styleable.TitleBar_tb_titleButtonColor, ContextCompat.getColor(context, R.color.th_title_bar_title_button));
        mTitleTextColor = typedArray.getColor(R.styleable.TitleBar_tb_titleTextColor, ContextCompat.getColor(context, R.color.th_title_bar_title_text));
        mSubTitleTextColor = typedArray.getColor(R.styleable.TitleBar_tb_subTitleTextColor, ContextCompat.getColor(context, R.color.th_title_bar_subtitle_text));
        mEditTitleButtonColor = typedArray.getColor(R.styleable.TitleBar_tb_editTitleButtonColor, ContextCompat.getColor(context, R.color.th_title_bar_edit_title_button));
        mEditTitleBackgroundColor = typedArray.getColor(R.styleable.TitleBar_tb_editTitleBgColor, ContextCompat.getColor(context, R.color.th_title_bar_edit_title_bg));
        mEditTitleTextColor = typedArray.getColor(R.styleable.TitleBar_tb_editTitleTextColor, ContextCompat.getColor(context, R.color.th_title_bar_edit_title_button));
        mElevation = typedArray.getDimension(R.styleable.TitleBar_tb_elevation, getResources().getDimension(R.dimen.th_title_elevation));

        // Recycled after the last read, because a TypedArray must not be used once it is recycled.
        typedArray.recycle();
        // Passing this as the root attaches the layout's children to this FrameLayout. inflate
        // then returns the root, so mRootView refers to this view itself.
        mRootView = LayoutInflater.from(mContext).inflate(R.layout.th_title_bar, this);

        mViewModeViewHolder = new ViewHolder();
        View viewModeContainerView = mRootView.findViewById(R.id.mode_view);
        initViewHolder(mViewModeViewHolder, viewModeContainerView);

        mEditModeViewHolder = new ViewHolder();
        View editModeContainerView = mRootView.findViewById(R.id.mode_edit);
        initViewHolder(mEditModeViewHolder, editModeContainerView);

        mSearchModeViewHolder = new SearchModeViewHolder();
        View searchModeContainerView = mRootView.findViewById(R.id.mode_search);
        mSearchModeViewHolder.containerView = searchModeContainerView;
        mSearchModeViewHolder.exitButton = searchModeContainerView.findViewById(R.id.th_btn_exit);
        mSearchModeViewHolder.editText = searchModeContainerView.findViewById(R.id.th_et_search);
        mSearchModeViewHolder.clearButton = searchModeContainerView.findViewById(R.id.th_btn_clear_search);

        // The exit button always returns to View, not to mPreTitleMode, so leaving search never
        // reopens edit mode.
        mSearchModeViewHolder.exitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMode(TitleMode.View);
            }
        });

        mSearchModeViewHolder.clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchModeViewHolder.editText.setText(null);
                if (mCleanSearchButtonOnClick != null) {
                    mCleanSearchButtonOnClick.onClick(v);
                }
            }
        });

        mSearchModeViewHolder.editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A search action or an Enter key clears focus and hides the keyboard. The method returns
        // true only when the input method service was found; otherwise it returns false and the
        // editor's default handling continues.
        mSearchModeViewHolder.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    mSearchModeViewHolder.editText.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
                        return true;
                    }
                }
                return false;
            }
        });
        // Initial refresh. mTitleMode starts as View, so the view panel is visible and the right
        // buttons are built from the view mode list.
        refresh();
    }

    /**
     * Changes only the view mode title. The edit panel keeps the truncation it was given while
     * binding.
     */
    public void setTitleTextEllipsize(TextUtils.TruncateAt truncateAt) {
        mViewModeViewHolder.titleTextView.setEllipsize(truncateAt);
    }

    /**
     * Works in two passes. The first sets which panel is visible along with its background and
     * text colour; search mode reuses the view mode colours. The second fills in the texts for the
     * current mode. It ends by rebuilding buttons and reapplying elevation.
     */
    public void refresh() {
        if (mTitleMode == TitleMode.View) {
            mViewModeViewHolder.containerView.setVisibility(VISIBLE);
            mEditModeViewHolder.containerView.setVisibility(GONE);
            mSearchModeViewHolder.containerView.setVisibility(GONE);
            mViewModeViewHolder.containerView.setBackgroundColor(mTitleBackgroundColor);
            mViewModeViewHolder.titleTextView.setTextColor(mTitleTextColor);
        } else if (mTitleMode == TitleMode.Edit) {
            mViewModeViewHolder.containerView.setVisibility(GONE);
            mEditModeViewHolder.containerView.setVisibility(VISIBLE);
            mSearchModeViewHolder.containerView.setVisibility(GONE);
            mEditModeViewHolder.containerView.setBackgroundColor(mEditTitleBackgroundColor);
            mEditModeViewHolder.titleTextView.setTextColor(mEditTitleTextColor);
        } else {
            mViewModeViewHolder.containerView.setVisibility(GONE);
            mEditModeViewHolder.containerView.setVisibility(GONE);
            mSearchModeViewHolder.containerView.setVisibility(VISIBLE);

            mSearchModeViewHolder.containerView.setBackgroundColor(mTitleBackgroundColor);

            mSearchModeViewHolder.editText.setTextColor(mTitleTextColor);
        }

        if (mTitleMode == TitleMode.View) {
            // An empty or null title hides both text views and returns early from this branch. The
            // end icon, padding and title click setup then keep whatever an earlier refresh set.
            if (TextUtils.isEmpty(mViewModeViewHolder.titleText)) {
                mViewModeViewHolder.titleTextView.setVisibility(GONE);
                mViewModeViewHolder.subtitleTextView.setVisibility(View.GONE);
            } else {
                mViewModeViewHolder.titleTextView.setVisibility(VISIBLE);
                mViewModeViewHolder.titleTextView.setText(mViewModeViewHolder.titleText);
                mViewModeViewHolder.titleTextView.setTextColor(mTitleTextColor);
                mViewModeViewHolder.titleEndIconImageView.setColorFilter(mTitleTextColor);

                // Without a subtitle the title uses the larger size. With one, it uses the size
                // meant for two stacked lines, so the title size switches back and forth as the
                // subtitle is set or cleared.
                if (TextUtils.isEmpty(mViewModeViewHolder.subtitleText)) {
                    mViewModeViewHolder.subtitleTextView.setVisibility(View.GONE);
                    mViewModeViewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size));
                } else {
                    mViewModeViewHolder.subtitleTextView.setVisibility(View.VISIBLE);
                    mViewModeViewHolder.subtitleTextView.setText(mViewModeViewHolder.subtitleText);
                    mViewModeViewHolder.subtitleTextView.setTextColor(mSubTitleTextColor);
                    mViewModeViewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size_with_subtitle));
                }

                // With no left button, the title gets a 15dp gap from the start edge. setPadding
                // takes absolute left and right values, so in RTL the gap goes into the right
                // padding instead. With a left button, all padding is removed.
                if (mLeftButtonInfo == null) {
                    if (AndroidUtils.isRTL(getContext())) {
                        mViewModeViewHolder.titleTextView.setPadding(0, 0, CommonUtils.dpToPx(getContext(), 15.0F), 0);
                        mViewModeViewHolder.subtitleTextView.setPadding(0, 0, CommonUtils.dpToPx(getContext(), 15.0F), 0);
                    } else {
                        mViewModeViewHolder.titleTextView.setPadding(CommonUtils.dpToPx(getContext(), 15.0F), 0, 0, 0);
                        mViewModeViewHolder.subtitleTextView.setPadding(CommonUtils.dpToPx(getContext(), 15.0F), 0, 0, 0);
                    }

                } else {
                    mViewModeViewHolder.titleTextView.setPadding(0, 0, 0, 0);
                    mViewModeViewHolder.subtitleTextView.setPadding(0, 0, 0, 0);
                }

                // The end icon is tinted with the title colour above, so an icon with its own
                // colours shows as a single tint.
                if (mViewModeViewHolder.titleEndIcon == null) {
                    mViewModeViewHolder.titleEndIconImageView.setImageDrawable(null);
                    mViewModeViewHolder.titleEndIconImageView.setVisibility(View.GONE);
                } else {
                    mViewModeViewHolder.titleEndIconImageView.setImageDrawable(mViewModeViewHolder.titleEndIcon);
                    mViewModeViewHolder.titleEndIconImageView.setVisibility(View.VISIBLE);
                }

                if (mViewModeTitleOnclick == null) {
                    mViewModeViewHolder.titleArea.setBackground(null);
                    mViewModeViewHolder.titleArea.setClickable(false);
                    mViewModeViewHolder.titleArea.setOnClickListener(null);
                } else {
                    mViewModeViewHolder.titleArea.setBackgroundResource(R.drawable.th_title_button_bg_selector);
                    mViewModeViewHolder.titleArea.setClickable(true);
                    mViewModeViewHolder.titleArea.setOnClickListener(mViewModeTitleOnclick);
                }
            }
        } else if (mTitleMode == TitleMode.Edit) {
            // Edit mode sets the title even when it is null. If the title view was hidden, it is
            // shown again at the subtitle-sized text. Unlike view mode, the edit title is never
            // hidden for being empty.
            mEditModeViewHolder.titleTextView.setText(mEditModeViewHolder.titleText);

            if (mEditModeViewHolder.titleTextView.getVisibility() == View.GONE) {
                mEditModeViewHolder.titleTextView.setVisibility(VISIBLE);
                mEditModeViewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.title_bar_title_text_size_with_subtitle));
            }

            if (TextUtils.isEmpty(mEditModeViewHolder.subtitleText)) {
                mEditModeViewHolder.subtitleTextView.setVisibility(View.GONE);
            } else {
                mEditModeViewHolder.subtitleTextView.setVisibility(View.VISIBLE);
                mEditModeViewHolder.subtitleTextView.setText(mEditModeViewHolder.subtitleText);
            }
        }

        // Buttons are rebuilt on every refresh, so any change to a button list or a slot count
        // shows up after the next refresh or apply.
        refreshButtons();

        // On API 21 and later, the outline follows the view bounds so the elevation shadow matches
        // the bar's rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(ViewOutlineProvider.BOUNDS);
        }
        ViewCompat.setElevation(this, mElevation);
    }

    /**
     * Number of buttons shown directly; one slot is kept for the overflow button when needed.
     */
    public static int getAlwaysShowButtonCount(ViewHolder titleBarData, int totalButtonCount) {

        // Caps the slot count at the number of buttons, then gives one slot to the overflow button
        // when it is forced or when some buttons remain. Example: with 2 slots and 5 buttons, 2 is
        // kept, then lowered to 1, so one button shows and the overflow holds four. With 2 slots
        // and 2 buttons, both show. With 1 slot and 3 buttons, the result is 0 and everything goes
        // to the overflow.
        int rightButtonsCount = titleBarData.rightButtonsCount;
        if (totalButtonCount <= rightButtonsCount) {
            rightButtonsCount = totalButtonCount;
        }
        if (titleBarData.forceOverflowButton || rightButtonsCount < totalButtonCount) {
            rightButtonsCount -= 1;
        }

        return rightButtonsCount;
    }

    /**
     * Sets up the left button first, then rebuilds the right-hand row for the current mode. In
     * search mode only the last two tint calls take effect, but the map is still cleared.
     */
    public void refreshButtons() {
        if (mTitleMode == TitleMode.View) {
            if (mLeftButtonInfo != null) {
                mViewModeViewHolder.leftButton.setImageDrawable(mLeftButtonInfo.iconResHolder.getIcon(getContext()));
                mViewModeViewHolder.leftButton.setColorFilter(mTitleButtonColor);
                mViewModeViewHolder.leftButton.setOnClickListener(mLeftButtonInfo.onClickListener);
                mViewModeViewHolder.leftButton.setVisibility(View.VISIBLE);
                mViewModeViewHolder.leftButtonHighlightDot.setVisibility(mLeftButtonInfo.highlight ? View.VISIBLE : View.GONE);
            } else {
                mViewModeViewHolder.leftButton.setVisibility(View.GONE);
            }
        } else if (mTitleMode == TitleMode.Edit) {
            // In edit mode the left slot always holds the close icon, tinted with the edit button
            // colour. The listener is attached again on every refresh.
            mEditModeViewHolder.leftButton.setImageResource(R.drawable.th_ic_vector_title_close);
            mEditModeViewHolder.leftButton.setColorFilter(mEditTitleButtonColor);
            mEditModeViewHolder.leftButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving edit mode records Edit as mPreTitleMode, because switchMode stores
                    // whatever mode it is leaving.
                    if (mPreTitleMode != null) {
                        switchMode(mPreTitleMode);
                    } else {
                        switchMode(TitleMode.View);
                    }

                    if (mExitEditModeButtonOnclick != null) {
                        mExitEditModeButtonOnclick.onClick(v);
                    }
                }
            });
            if (mEditModeViewHolder.leftButton.getVisibility() == View.GONE) {
                mEditModeViewHolder.leftButton.setVisibility(View.VISIBLE);
            }
        }

        // Cleared before the rebuild so that indexes from the previous button list cannot answer
        // clicks on the new buttons.
        mTitleButtonInfoMap.clear();
        if (mTitleMode == TitleMode.View) {
            // A slot count of zero or less is rejected with an exception before any existing
            // buttons are removed.
            if (mViewModeViewHolder.rightButtonsCount <= 0) {
                throw new IllegalArgumentException("");
            }

            // Old button views are dropped and fresh ones are inflated each time. No views are
            // reused between refreshes.
            mViewModeViewHolder.rightButtonsContainer.removeAllViews();
            List<TitleButtonInfo> buttonItems = getButtonItems();
            if (buttonItems != null && buttonItems.size() > 0) {

                int alwaysShowButtonCount = getAlwaysShowButtonCount(mViewModeViewHolder, buttonItems.size());

                if (alwaysShowButtonCount > 0) {
                    for (int i = 0; i < alwaysShowButtonCount; i++) {
                        TitleButtonInfo titleButtonInfo = buttonItems.get(i);
                        View buttonView = View.inflate(getContext(), R.layout.th_title_button, null);
                        setButton(buttonView, titleButtonInfo, i, mTitleButtonColor);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        // A lone button that is the only visible entry is aligned to the top.
                        // Every other direct button is centred vertically.
                        if (i == 0 && alwaysShowButtonCount == 1 && buttonItems.size() == 1) {
                            layoutParams.gravity = Gravity.TOP;
                        }
                        mViewModeViewHolder.rightButtonsContainer.addView(buttonView, layoutParams);
                    }
                }

                // The overflow button is added after the direct buttons, so it sits at the end of
                // the row. It takes items from index alwaysShowButtonCount onward.
                if (buttonItems.size() > alwaysShowButtonCount) {
                    View view = View.inflate(getContext(), R.layout.th_title_button, null);
                    setOverflowButton(view, buttonItems, alwaysShowButtonCount);
                    mViewModeViewHolder.rightButtonsContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        } else if (mTitleMode == TitleMode.Edit) {
            if (mEditModeViewHolder.rightButtonsCount <= 0) {
                throw new IllegalArgumentException("");
            }

            mEditModeViewHolder.rightButtonsContainer.removeAllViews();

            List<TitleButtonInfo> buttonItems = getButtonItems();
            if (buttonItems != null && buttonItems.size() > 0) {
                int alwaysShowButtonCount = getAlwaysShowButtonCount(mEditModeViewHolder, buttonItems.size());

                if (alwaysShowButtonCount > 0) {
                    for (int i = 0; i < alwaysShowButtonCount; i++) {
                        TitleButtonInfo titleButtonInfo = buttonItems.get(i);
                        View buttonView = View.inflate(getContext(), R.layout.th_title_button, null);
                        // Edit mode direct buttons use the edit tint. setOverflowButton picks the
                        // tint itself from mTitleMode.
                        setButton(buttonView, titleButtonInfo, i, mEditTitleButtonColor);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER_VERTICAL;
                        if (i == 0 && alwaysShowButtonCount == 1 && buttonItems.size() == 1) {
                            layoutParams.gravity = Gravity.TOP;
                        }
                        mEditModeViewHolder.rightButtonsContainer.addView(buttonView, layoutParams);
                    }
                }

                if (buttonItems.size() > alwaysShowButtonCount) {
                    View view = View.inflate(getContext(), R.layout.th_title_button, null);
                    setOverflowButton(view, buttonItems, alwaysShowButtonCount);
                    mEditModeViewHolder.rightButtonsContainer.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        // The search panel's buttons are retinted on every refresh, whatever the mode, always with
        // the view mode button colour.
        mSearchModeViewHolder.exitButton.setColorFilter(mTitleButtonColor);
        mSearchModeViewHolder.clearButton.setColorFilter(mTitleButtonColor);
    }

    @SuppressLint("RtlHardcoded")
    public final void showToast(View anchorView, CharSequence text) {
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        int anchorViewX = location[0];
        int anchorViewY = location[1];
        int horizontalOffset = getResources().getDimensionPixelOffset(R.dimen.th_menu_toast_offset_x);
        int verticalOffset = getResources().getDimensionPixelOffset(R.dimen.th_menu_toast_offset_y);
        int x = anchorViewX - horizontalOffset;
        if (x < 0) {
            x = 0;
        }
        int y = anchorViewY + anchorView.getHeight() + verticalOffset;
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
        toast.show();
    }

    /**
     * index is the button's slot in the row and its key in mTitleButtonInfoMap. The click handler
     * looks the entry up again when clicked, runs its listener, clears its highlight flag and
     * hides the dot.
     */
    public final void setButton(View contentView, TitleButtonInfo titleButtonInfo, final int index, int titleButtonColor) {
        final ImageView imageView = contentView.findViewById(R.id.ib_right_button);
        final ImageView highlightDot = contentView.findViewById(R.id.iv_highlight_dot);
        final TextView highLightText = contentView.findViewById(R.id.tv_highlight_text);

        // The icon is left unchanged when there is no holder or the holder gives no drawable.
        if (titleButtonInfo.iconResHolder != null) {
            Drawable icon = titleButtonInfo.iconResHolder.getIcon(getContext());
            if (icon != null) {
                imageView.setImageDrawable(icon);
                // Animation drawables are started here; otherwise they would show only their first
                // frame.
                if (icon instanceof AnimationDrawable) {
                    ((AnimationDrawable) icon).start();
                }
            }
        }

        // Entries that opt out of the colour filter keep the icon's own colours.
        if (titleButtonInfo.useColorFilter) {
            imageView.setColorFilter(titleButtonColor);
        }

        View.OnClickListener rightButtonOnClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                TitleButtonInfo titleButtonInfo = mTitleButtonInfoMap.get(index);
                if (titleButtonInfo != null && titleButtonInfo.onClickListener != null) {
                    titleButtonInfo.onClickListener.onClick(v);
                }
                if (titleButtonInfo != null) {
                    titleButtonInfo.highlight = false;
                }
                highlightDot.setVisibility(View.GONE);
            }
        };
        imageView.setOnClickListener(rightButtonOnClick);
        mTitleButtonInfoMap.put(index, titleButtonInfo);
    }

    /**
     * Wires an overflow button that lists entries from alwaysVisibleButtonCount to the end of the
     * given list. A count larger than the list size is rejected. The popup is built afresh on each
     * click from that list. The dot shows if any of those entries is highlighted when this method
     * runs.
     */
    public final void setOverflowButton(View contentView, final List<TitleButtonInfo> titleButtonInfos, final int alwaysVisibleButtonCount) {
        if (alwaysVisibleButtonCount > titleButtonInfos.size()) {
            throw new IllegalArgumentException("alwaysVisibleButtonCount should not be great than titleButtonInfo count");
        }

        final ImageView imageView = contentView.findViewById(R.id.ib_right_button);
        final ImageView highlightDot = contentView.findViewById(R.id.iv_highlight_dot);
        imageView.setImageResource(R.drawable.th_ic_vector_more);
        imageView.setColorFilter(mTitleMode == TitleMode.Edit ? mEditTitleButtonColor : mTitleButtonColor);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.th_popup_actionbar, null);
                // Clears whatever children the popup template inflated with, so the list holds
                // only the menu items added below.
                layout.removeAllViewsInLayout();
                int buttonInfosSize = titleButtonInfos.size();
                if (alwaysVisibleButtonCount < buttonInfosSize) {
                    for (int i = alwaysVisibleButtonCount; i < buttonInfosSize; i++) {

                        final TitleButtonInfo titleButtonInfo = titleButtonInfos.get(i);

                        LinearLayout menuItem = (LinearLayout) View.inflate(getContext(), R.layout.th_popup_action_menu_item, null);
                        ImageView iconImageView = menuItem.findViewById(R.id.iv_menu_item_icon);
                        IconResHolder iconResHolder = titleButtonInfo.getIconResHolder();
                        if (iconResHolder != null) {
                            Drawable icon = iconResHolder.getIcon(getContext());
                            if (icon != null) {
                                iconImageView.setImageDrawable(icon);
                            } else {
                                iconImageView.setVisibility(GONE);
                            }
                        } else {
                            iconImageView.setVisibility(GONE);
                        }
                        iconImageView.setColorFilter(getResources().getColor(R.color.th_menu_front_color));
                        TextView titleTextView = menuItem.findViewById(R.id.tv_menu_item_name);
                        titleButtonInfo.getNameResHolder();
                        titleTextView.setText(NameResHolder.getName(getContext()));

                        menuItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mPopupWindow.dismiss();
                                if (titleButtonInfo.onClickListener != null) {
                                    titleButtonInfo.onClickListener.onClick(v);
                                }
                            }

                        });
                        // Opening the menu clears the highlight flag of every listed entry, even
                        // if the entry is not tapped. The overflow dot only updates on the next
                        // refresh.
                        titleButtonInfo.highlight = false;
                        layout.addView(menuItem);
                    }
                }

                // Measured with unspecified specs so the popup width fits the widest menu item.
                layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                int measuredWidth = layout.getMeasuredWidth();
                mPopupWindow = new PopupWindow(layout, measuredWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

                int overflowButtonCount = buttonInfosSize - alwaysVisibleButtonCount;
                // One overflow item uses the single-item animation style; two or more use the list
                // style.
                if (overflowButtonCount <= 1) {
                    mPopupWindow.setAnimationStyle(R.style.th_title_bar_menu_popup_animation_single);
                } else {
                    mPopupWindow.setAnimationStyle(R.style.th_title_bar_menu_popup_animation);
                }

                // A negative offset equal to the button height lifts the popup so it overlaps the
                // button instead of hanging below it. Before API 24 a further dimension is
                // subtracted. Example: a 48px button with an 8px extra gives -56.
                int yOffset = -v.getHeight();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    yOffset -= getResources().getDimensionPixelSize(R.dimen.th_title_bar_right_menu_popup_y_offset);
                }

                mPopupWindow.showAsDropDown(v, 0, yOffset, Gravity.BOTTOM | Gravity.END);
                // These flags are set after showAsDropDown, and update() applies them to the
                // window that is already showing.
                mPopupWindow.setFocusable(true);
                mPopupWindow.setTouchable(true);
                mPopupWindow.setOutsideTouchable(true);
                mPopupWindow.update();
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
            }
        });

        // The label is read once when the button is set up. A long press shows it as a toast under
        // the button, vibrates through AndroidUtils and consumes the event.
        final String moreStr = getContext().getString(R.string.more);
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showToast(v, moreStr);
                AndroidUtils.vibratePhone(getContext(), 50);
                return true;
            }
        });

        boolean needHighlight = false;
        // Scanning starts at the first overflow index, so highlights on directly shown buttons do
        // not light this dot.
        for (int i = alwaysVisibleButtonCount; i < titleButtonInfos.size(); i++) {
            if (titleButtonInfos.get(i).highlight) {
                needHighlight = true;
                break;
            }
        }
        highlightDot.setVisibility(needHighlight ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns a new list every time, and an empty list when the mode's source is null. Edit mode
     * uses the edit list; view and search mode use the view list. Only entries with visible true
     * are kept, in their original order.
     */
    private List<TitleButtonInfo> getButtonItems() {
        final List<TitleButtonInfo> titleButtonInfos;
        if (mTitleMode == TitleMode.Edit) {
            titleButtonInfos = mTitleEditButtonsInfo;
        } else {
            titleButtonInfos = mTitleViewButtonsInfo;
        }

        List<TitleButtonInfo> result = new ArrayList<>();

        if (titleButtonInfos != null) {
            for (TitleButtonInfo titleButtonInfo : titleButtonInfos) {
                if (titleButtonInfo.visible) {
                    result.add(titleButtonInfo);
                }
            }
        }

        return result;
    }

    /**
     * Looks up a platform dimension by name. getIdentifier returns 0 when it is missing, and this
     * method then returns 0.
     */
    private int getNavigationBarLandscapeWidth() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Sets only the view mode slot count. The edit panel keeps its holder default of 2.
     */
    public void setRightButtonCount(int count) {
        mViewModeViewHolder.rightButtonsCount = count;
    }

    /**
     * Switching to the current mode does nothing, so mPreTitleMode is left unchanged. refresh runs
     * before the focus calls so the search panel is already visible when its field requests focus.
     */
    public void switchMode(TitleMode mode) {
        if (mTitleMode == mode) {
            return;
        }
        final TitleMode preMode = mTitleMode;
        mTitleMode = mode;
            mPreTitleMode = preMode;

        refresh();

        View preView = getViewOfTitleMode(preMode);
        View currentView = getViewOfTitleMode(mTitleMode);
        // Entering search focuses the field and asks for the keyboard with SHOW_IMPLICIT. Every
        // other mode clears the field's focus and hides the keyboard for this window.
        if (mTitleMode == TitleMode.Search) {
            mSearchModeViewHolder.editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(mSearchModeViewHolder.editText, InputMethodManager.SHOW_IMPLICIT);
            }
        } else {
            mSearchModeViewHolder.editText.clearFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
            }
        }
    }

    /**
     * Maps a mode to its panel's container view.
     */
    public final View getViewOfTitleMode(TitleMode titleMode) {
        switch (titleMode) {
            case View:
                return mViewModeViewHolder.containerView;
            case Edit:
                return mEditModeViewHolder.containerView;
            case Search:
                return mSearchModeViewHolder.containerView;
        }
        return null;
    }

    /**
     * setText triggers the field's text watchers just as typing would.
     */
    public void setSearchText(String searchText) {
        mSearchModeViewHolder.editText.setText(searchText);
    }

    public enum TitleMode {
        View, Edit, Search
    }

    public interface SearchTextListener {
    }

    public interface TitleBarCallback {
    }

    /**
     * Per-panel state. The view and edit panels each have one. Texts and the end icon are inputs
     * that refresh reads; the view fields are bound by initViewHolder.
     */
    public static class ViewHolder {
        public View containerView;
        /**
         * Keeps one slot for the overflow button even when every button would fit. See
         * getAlwaysShowButtonCount.
         */
        public boolean forceOverflowButton;
        /**
         * Slots on the right, including the overflow slot when one is needed. refreshButtons
         * rejects values below 1.
         */
        public int rightButtonsCount = 2;
        public String titleText;
        public String subtitleText;
        public TextView titleTextView;
        public TextUtils.TruncateAt titleTruncateAt = TextUtils.TruncateAt.END;
        public TextView subtitleTextView;
        public ImageView leftButton;
        public ImageView leftButtonHighlightDot;
        public ProgressBar progressBar;
        public View titleArea;
        public Drawable titleEndIcon;
        public ImageView titleEndIconImageView;
        public LinearLayout rightButtonsContainer;
    }

    /**
     * Fluent setters that change the bar's state without redrawing. apply() runs refresh and
     * returns the enclosing bar.
     */
    public class Configure {
        /**
         * Only View and Edit hold a title. Passing Search leaves everything as it was.
         */
        public Configure setTitleText(TitleMode titleMode, String title) {
            if (titleMode == TitleMode.View) {
                mViewModeViewHolder.titleText = title;
            } else if (titleMode == TitleMode.Edit) {
                mEditModeViewHolder.titleText = title;
            }
            return this;
        }

        public Configure showBackButton(View.OnClickListener onClickListener) {
            // Replaces any earlier left button with the back arrow and the given listener. The
            // highlight flag starts cleared.
            mLeftButtonInfo = new LeftButtonInfo(new IconResHolder(R.drawable.th_ic_vector_arrow_back), onClickListener);
            return this;
        }

        public TitleBar apply() {
            refresh();
            return TitleBar.this;
        }
    }

    public static class SearchModeViewHolder {
        public View containerView;
        public ImageView exitButton;
        public EditText editText;
        public ImageView clearButton;
    }

    /**
     * A set drawable takes priority over the resource id. An id of 0 means no resource, and
     * getIcon returns null when neither is set.
     */
    public static class IconResHolder {
        public IconResHolder(int resId) {
            this.resId = resId;
        }
        public int resId = 0;
        public Drawable drawable;

        public Drawable getIcon(Context context) {
            if (drawable != null) {
                return drawable;
            }
            if (resId != 0) {
                // Loaded through AppCompatResources, which returns a new drawable on each call; a
                // set drawable is returned as the same object every time.
                return AppCompatResources.getDrawable(context, resId);
            }
            return null;
        }
    }

    public static class NameResHolder {
        public static String getName(Context context) {
            return null;
        }
    }

    public static class LeftButtonInfo {
        public LeftButtonInfo(IconResHolder iconResHolder, View.OnClickListener onClickListener) {
            this.iconResHolder = iconResHolder;
            this.onClickListener = onClickListener;
            highlight = false;
        }

        public IconResHolder iconResHolder;
        public View.OnClickListener onClickListener;
        public boolean highlight;
    }

    /**
     * New entries start as visible and tinted, with position Auto.
     */
    public static class TitleButtonInfo {
        public TitleButtonInfo() {
            position = TitleButtonPosition.Auto;
            visible = true;
            useColorFilter = true;
        }

        public boolean visible;
        public boolean useColorFilter;

        public IconResHolder getIconResHolder() {
            return iconResHolder;
        }

        public void getNameResHolder() {
        }

        public IconResHolder iconResHolder;
        public View.OnClickListener onClickListener;

        public boolean highlight;
        TitleButtonPosition position;
    }

    public enum TitleButtonPosition {
        Auto, Visible, InMenu
    }

}
