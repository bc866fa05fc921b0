/*
 * Shows a title-less dialog of eight sort icons, highlights the one that matches the "state"
 * argument, and reports a tapped choice as a DirectoryLoader sort constant. onCreateView wires
 * every icon to onClick and tints them, and onStart sizes the window. onClick stores the choice in
 * mSortState, dismisses the dialog and passes the value to mListener. The caller must supply
 * arguments holding an int "state" and must set mListener itself, since nothing here assigns it.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import dev.seltadex.apps.anexplorer.loader.DirectoryLoader;

import dv.fileexplorer.filebrowser.filemanager.R;

public class SortByDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Set by the caller before a choice is made; when it is null, a tap still dismisses the dialog
     * but the choice is not reported.
     */
    public OnSortByListener mListener;

    /**
     * -1 means nothing has been chosen yet; each handled icon replaces it with one DirectoryLoader
     * sort constant.
     */
    public int mSortState = -1;

    @Override
    public void onClick(View v) {
        // Each case maps one icon to one order; for example the icon held in dateOldFirst gives
        // SORT_ORDER_LAST_MODIFIED_ASC. dismiss() is requested before the listener call below.
        switch (v.getId()) {
            case R.id.ic:
                mSortState = DirectoryLoader.SORT_ORDER_DISPLAY_NAME;
                dismiss();
                break;
            case R.id.ib:
                mSortState = DirectoryLoader.SORT_ORDER_DISPLAY_NAME_DESC;
                dismiss();
                break;
            case R.id.ig:
                mSortState = DirectoryLoader.SORT_ORDER_LAST_MODIFIED;
                dismiss();
                break;
            case R.id.ih:
                mSortState = DirectoryLoader.SORT_ORDER_LAST_MODIFIED_ASC;
                dismiss();
                break;
            case R.id.ie:
                mSortState = DirectoryLoader.SORT_ORDER_SIZE;
                dismiss();
                break;
            case R.id.id:
                mSortState = DirectoryLoader.SORT_ORDER_SIZE_ASC;
                dismiss();
                break;
            case R.id.ia:
                mSortState = DirectoryLoader.SORT_ORDER_TYPE;
                dismiss();
                break;
            case R.id.i_:
                mSortState = DirectoryLoader.SORT_ORDER_TYPE_DESC;
                dismiss();
                break;
        }

        // A view with no matching case leaves the value at -1 on a first tap, so no callback is
        // made.
        if (mSortState == -1) {
            return;
        }
        if (mListener != null) {
            mListener.onSortBy(mSortState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // Without a host activity no view is built.
        if (activity == null) {
            return null;
        }
        // The title feature has to be removed before the dialog gets its content view, which is
        // set after this method returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflated with no parent, because the dialog attaches the view itself.
        View view = inflater.inflate(R.layout.fg, null);

        ImageView titleAZ = view.findViewById(R.id.ic);
        ImageView titleZA = view.findViewById(R.id.ib);
        ImageView dateNewFirst = view.findViewById(R.id.ig);
        ImageView dateOldFirst = view.findViewById(R.id.ih);
        ImageView sizeLargeFirst = view.findViewById(R.id.ie);
        ImageView sizeSmallFirst = view.findViewById(R.id.id);
        ImageView typeASC = view.findViewById(R.id.ia);
        ImageView typeDESC = view.findViewById(R.id.i_);

        titleAZ.setOnClickListener(this);
        titleZA.setOnClickListener(this);
        dateNewFirst.setOnClickListener(this);
        dateOldFirst.setOnClickListener(this);
        sizeLargeFirst.setOnClickListener(this);
        sizeSmallFirst.setOnClickListener(this);
        typeASC.setOnClickListener(this);
        typeDESC.setOnClickListener(this);

        TextView titleAZText = view.findViewById(R.id.m1);
        // The icons take the label's text colour so they match the theme. This tint must come
        // before the highlight below, which replaces it on one icon.
        int color = titleAZText.getCurrentTextColor();

        titleAZ.setColorFilter(color);
        titleZA.setColorFilter(color);
        dateNewFirst.setColorFilter(color);
        dateOldFirst.setColorFilter(color);
        sizeLargeFirst.setColorFilter(color);
        sizeSmallFirst.setColorFilter(color);
        typeASC.setColorFilter(color);
        typeDESC.setColorFilter(color);

        // getArguments() must be non-null here. A missing key reads as 0, and a value that matches
        // no case leaves every icon plain.
        int sortBy = getArguments().getInt("state");
        switch (sortBy) {
            case DirectoryLoader.SORT_ORDER_DISPLAY_NAME:
                setBackground(titleAZ);
                break;
            case DirectoryLoader.SORT_ORDER_DISPLAY_NAME_DESC:
                setBackground(titleZA);
                break;
            case DirectoryLoader.SORT_ORDER_LAST_MODIFIED:
                setBackground(dateNewFirst);
                break;
            case DirectoryLoader.SORT_ORDER_LAST_MODIFIED_ASC:
                setBackground(dateOldFirst);
                break;
            case DirectoryLoader.SORT_ORDER_SIZE:
                setBackground(sizeLargeFirst);
                break;
            case DirectoryLoader.SORT_ORDER_SIZE_ASC:
                setBackground(sizeSmallFirst);
                break;
            case DirectoryLoader.SORT_ORDER_TYPE:
                setBackground(typeASC);
                break;
            case DirectoryLoader.SORT_ORDER_TYPE_DESC:
                setBackground(typeDESC);
                break;
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();

            // The host is needed to read the display size and the window is needed to resize it;
            // if either is missing the dialog keeps its default size.
            if (getActivity() == null || dialog.getWindow() == null) {
                return;
            }
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // The width is 85% of the screen width, so 1080 px gives 918 px; the height follows
            // the content.
            int width = (int) (displaymetrics.widthPixels * 0.85);
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.m4)));
        }
    }

    /**
     * The view must be an ImageView because it is cast. The method does nothing once the fragment
     * has no activity.
     */
    public final void setBackground(View view) {
        final Activity activity = getActivity();
        if (activity != null) {
            ((ImageView)view).setColorFilter(getResources().getColor(R.color.jd));
            view.setBackground(activity.getResources().getDrawable(R.drawable.is));
        }
    }

    /**
     * Receives the chosen DirectoryLoader sort constant, never -1.
     */
    public interface OnSortByListener {
        void onSortBy(final int state);
    }
}
