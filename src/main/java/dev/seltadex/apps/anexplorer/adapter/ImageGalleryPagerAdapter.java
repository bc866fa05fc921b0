package dev.seltadex.apps.anexplorer.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import dev.seltadex.apps.anexplorer.glide.GlideApp;

import java.util.List;

/**
 * One full-screen page per image: a file path, or a URI string in single-URI mode. A tap on a
 * page goes to the listener, which shows or hides the controls.
 */
public class ImageGalleryPagerAdapter extends PagerAdapter {
    public List<String> mImagePaths;
    public ImageGalleryPagerAdapterListener mListener;

    public interface ImageGalleryPagerAdapterListener {
        void onImageClick();
    }

    public ImageGalleryPagerAdapter(List<String> imagePaths) {
        mImagePaths = imagePaths;
    }

    /**
     * The path of the page, or null when there is no such page.
     */
    public String getItem(int position) {
        if (mImagePaths == null || position < 0 || position >= mImagePaths.size()) {
            return null;
        }
        return mImagePaths.get(position);
    }

    @Override
    public int getCount() {
        return mImagePaths == null ? 0 : mImagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(view -> {
            if (mListener != null) {
                mListener.onImageClick();
            }
        });
        GlideApp.with(container.getContext()).load(getItem(position)).into(imageView);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Pages are made again after every change, so a deleted image's page does not stay.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
