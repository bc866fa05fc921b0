package dev.seltadex.apps.anexplorer.misc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welvelix.common.util.CommonUtils;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import java.io.File;

/**
 * Shows a document's icon: a mark of its kind of type, and over it the thumbnail of an image or a
 * video while thumbnails are on. The view mode is 1 for a list and 2 for a grid, whose tiles the
 * thumbnails fill.
 */
public class IconHelper {
    private static final int MODE_GRID = 2;

    private final Context mContext;
    public int mMode;
    public boolean mThumbnailsEnabled = true;

    public IconHelper(Context context, int mode) {
        mContext = context;
        mMode = mode;
    }

    public void setViewMode(int mode) {
        mMode = mode;
    }

    public void load(DocumentInfo doc, ImageView iconThumb, ImageView iconMime) {
        stopLoading(iconThumb);
        iconThumb.setImageDrawable(null);
        iconMime.setImageDrawable(getMimeIcon(doc.mimeType));
        if (mThumbnailsEnabled && !TextUtils.isEmpty(doc.path)
                && (MimePredicate.mimeMatches("image/*", doc.mimeType) || MimePredicate.mimeMatches("video/*", doc.mimeType))) {
            final RequestBuilder<Drawable> request = Glide.with(mContext).load(new File(doc.path));
            (mMode == MODE_GRID ? request.centerCrop() : request.fitCenter()).into(iconThumb);
        }
    }

    public void stopLoading(ImageView icon) {
        Glide.with(mContext).clear(icon);
    }

    /**
     * A solid mark whose color tells the kind: folder, image, video, audio, archive or other.
     */
    private GradientDrawable getMimeIcon(String mimeType) {
        final int color;
        if (Utils.isDir(mimeType)) {
            color = 0xFFFFB300;
        } else if (MimePredicate.mimeMatches("image/*", mimeType)) {
            color = 0xFF43A047;
        } else if (MimePredicate.mimeMatches("video/*", mimeType)) {
            color = 0xFFE53935;
        } else if (MimePredicate.mimeMatches("audio/*", mimeType)) {
            color = 0xFF8E24AA;
        } else if (MimePredicate.mimeMatches(MimePredicate.COMPRESSED_MIMES, mimeType)) {
            color = 0xFF6D4C41;
        } else {
            color = 0xFF78909C;
        }
        final GradientDrawable icon = new GradientDrawable();
        icon.setColor(color);
        icon.setCornerRadius(CommonUtils.dpToPx(mContext, 4));
        final int size = CommonUtils.dpToPx(mContext, 24);
        icon.setSize(size, size);
        return icon;
    }
}
