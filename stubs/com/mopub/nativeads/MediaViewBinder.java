/* Plain stand-in for the MoPub SDK's MediaViewBinder (stubs/): the layout of a media native ad and the ids of the views its fields go into. */
package com.mopub.nativeads;

public class MediaViewBinder {

    final int mLayoutId;
    final int mIconImageId;
    final int mCallToActionId;
    final int mTitleId;
    final int mTextId;

    private MediaViewBinder(Builder builder) {
        mLayoutId = builder.mLayoutId;
        mIconImageId = builder.mIconImageId;
        mCallToActionId = builder.mCallToActionId;
        mTitleId = builder.mTitleId;
        mTextId = builder.mTextId;
    }

    public static final class Builder {
        private final int mLayoutId;
        private int mIconImageId;
        private int mCallToActionId;
        private int mTitleId;
        private int mTextId;

        public Builder(int layoutId) {
            mLayoutId = layoutId;
        }

        /** The stand-in serves no media ads, so nothing is bound into the media layout */
        public Builder mediaLayoutId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            mIconImageId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            mCallToActionId = id;
            return this;
        }

        public Builder titleId(int id) {
            mTitleId = id;
            return this;
        }

        public Builder textId(int id) {
            mTextId = id;
            return this;
        }

        /** The placeholder ad has no privacy icon, so nothing is bound there */
        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public MediaViewBinder build() {
            return new MediaViewBinder(this);
        }
    }
}
