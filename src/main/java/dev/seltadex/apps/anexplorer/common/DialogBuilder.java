/*
 * Dialog builder whose showDialog passes the created dialog to DialogFragment.tintButtons, which
 * casts it to AlertDialog.
 */
package dev.seltadex.apps.anexplorer.common;

import android.app.Dialog;
import android.content.Context;

/**
 * 封装了调整Dialog中三个按钮颜色的操作。<br>
 * 当调用{@link #showDialog()}显示对话框时，会自动调整三个按钮的颜色。
 */
public class DialogBuilder extends DialogCommonBuilder {
    public DialogBuilder(Context context) {
        super(context);
    }

    @Override
    public Dialog create() {
        return super.create();
    }

    public void showDialog() {
        Dialog dialog = create();
        dialog.show();
        // Tinting comes after show because an AlertDialog has no buttons until it is shown, and
        // getButton returns null before then.
        DialogFragment.tintButtons(dialog);
    }
}
