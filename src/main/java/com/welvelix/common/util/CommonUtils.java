package com.welvelix.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welvelix.common.ThLog;
import com.welvelix.common.activity.ThinkActivity;

import java.util.Collection;
import java.util.Locale;

/**
 * Static helpers: collections, sizes, theme colors, the forced locale, the market and dialogs.
 */
public class CommonUtils {
    // Made on first use: the application's attachBaseContext reaches this class before the
    // application has a context, and the log back end needs one when its first logger is made.
    private static ThLog gDebug() {
        return ThLog.createCommonLogger("CommonUtils");
    }

    private static final String PLAY_STORE_PACKAGE_NAME = "com.android.vending";

    /**
     * The locale the app forces, or null to follow the system.
     */
    public static Locale gLocale;
    public static Context gContext;

    public static boolean isCollectionEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static String toString(Object object) {
        return object == null ? null : object.toString();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Keeps ratioWidth:ratioHeight when both are positive: fits to the width unless the derived
     * height is taller than the space (a height size of 0 means no limit), else fits to the height.
     * Returns the width and height specs.
     */
    public static int[] calculatorRatioMeasureSpec(int widthMeasureSpec, int heightMeasureSpec,
                                                   int ratioWidth, int ratioHeight) {
        int width = widthMeasureSpec;
        int height = heightMeasureSpec;

        if (ratioWidth > 0 && ratioHeight > 0) {
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

            if (widthSize > 0 || heightSize > 0) {
                int fitHeight = widthSize * ratioHeight / ratioWidth;
                if (widthSize > 0 && (heightSize <= 0 || fitHeight <= heightSize)) {
                    width = View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
                    height = View.MeasureSpec.makeMeasureSpec(fitHeight, View.MeasureSpec.EXACTLY);
                } else {
                    int fitWidth = heightSize * ratioWidth / ratioHeight;
                    width = View.MeasureSpec.makeMeasureSpec(fitWidth, View.MeasureSpec.EXACTLY);
                    height = View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);
                }
            }
        }
        return new int[]{width, height};
    }

    /**
     * The color resource the theme gives the attribute, or defColorResId when it gives none.
     */
    public static int getColorResIdOfAttr(Context context, int attr, int defColorResId) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true) && value.resourceId != 0) {
            return value.resourceId;
        }
        return defColorResId;
    }

    /**
     * Gives the button the accent color of its theme as text color.
     */
    public static void tintButton(Button button) {
        if (button == null) {
            return;
        }
        TypedValue value = new TypedValue();
        if (button.getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            button.setTextColor(value.data);
        }
    }

    /**
     * Tints the widget's background, e.g. an EditText's underline, with the accent color of its theme.
     */
    public static void tintWidget(View view) {
        TypedValue value = new TypedValue();
        if (view.getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(value.data));
        }
    }

    public static Locale getLocale() {
        return gLocale != null ? gLocale : Locale.getDefault();
    }

    /**
     * A context whose resources use the forced locale; the context itself when none is forced.
     */
    public static Context attachBaseContext(Context context) {
        if (gLocale == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(gLocale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Puts the forced locale back into the context's resources, e.g. after a configuration change.
     */
    public static void applyLocale(Context context) {
        if (gLocale == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(gLocale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Opens the app's store page, with the given utm values as install referrer. With
     * jumpPlayStoreDefault the Play Store takes it when installed; with no market app a browser does.
     */
    public static void goToMarket(Context context, String packageName, String source, String medium,
                                  String campaign, boolean jumpPlayStoreDefault) {
        StringBuilder referrer = new StringBuilder();
        appendReferrerParam(referrer, "utm_source", source);
        appendReferrerParam(referrer, "utm_medium", medium);
        appendReferrerParam(referrer, "utm_campaign", campaign);
        String query = "details?id=" + packageName
                + (referrer.length() > 0 ? "&referrer=" + Uri.encode(referrer.toString()) : "");

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (jumpPlayStoreDefault && AndroidUtils.isAppInstalled(context, PLAY_STORE_PACKAGE_NAME)) {
            intent.setPackage(PLAY_STORE_PACKAGE_NAME);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            gDebug().e("No market app, open the store page in a browser", e);
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/" + query));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(webIntent);
            } catch (ActivityNotFoundException e2) {
                gDebug().e("Exception when open url", e2);
            }
        }
    }

    private static void appendReferrerParam(StringBuilder referrer, String name, String value) {
        if (value == null) {
            return;
        }
        if (referrer.length() > 0) {
            referrer.append('&');
        }
        referrer.append(name).append('=').append(value);
    }

    /**
     * Dismisses the dialog fragment shown under the tag. A paused ThinkActivity dismisses it when
     * it resumes.
     */
    public static void dismissDialogFragment(FragmentActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (!(fragment instanceof DialogFragment)) {
            return;
        }
        if (activity instanceof ThinkActivity && ((ThinkActivity) activity).isPaused()) {
            ((ThinkActivity) activity).mToBeDismissedDialogFragments.add(tag);
        } else {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }
}
