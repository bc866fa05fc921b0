/*
 * A frame layout placed horizontally at a fraction of its own width. setPosition stores the
 * fraction and sets x, and onSizeChanged applies it again once the width is known or changes. Any
 * non-zero position also lifts the view with a translationZ taken from a dimension resource.
 */
package dev.seltadex.apps.anexplorer.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import dev.seltadex.apps.anexplorer.misc.Utils;

import dv.fileexplorer.filebrowser.filemanager.R;

public class DirectoryView extends FrameLayout {
    
    public DirectoryView(Context context){
        super(context);
    }
    
    public DirectoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getPosition() {
        return mPosition;
    }
    
    public float mPosition = 0f;
    public int mWidth;
    
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        setPosition(mPosition);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setPosition(float position) {
        mPosition = position;
        if (mWidth > 0)
            setX(mPosition * mWidth);
        else
            setX(0);

        Utils.hasLollipop();
        if (mPosition != 0) {
            setTranslationZ(getResources().getDimensionPixelSize(R.dimen.e6));
        } else {
            setTranslationZ(0);
        }
    }
    
}
