/* Plain stand-in for the MoPub SDK's ViewBinder (stubs/): the layout of a native ad and the ids of the views its fields go into. */
package com.mopub.nativeads;

public class ViewBinder {

    final int mLayoutId;
    final int mMainImageId;
    final int mIconImageId;
    final int mCallToActionId;
    final int mTitleId;
    final int mTextId;

    private ViewBinder(Builder builder) {
        mLayoutId = builder.mLayoutId;
        mMainImageId = builder.mMainImageId;
        mIconImageId = builder.mIconImageId;
        mCallToActionId = builder.mCallToActionId;
        mTitleId = builder.mTitleId;
        mTextId = builder.mTextId;
    }

    public static final class Builder {
        private final int mLayoutId;
        private int mMainImageId;
        private int mIconImageId;
        private int mCallToActionId;
        private int mTitleId;
        private int mTextId;

        public Builder(int layoutId) {
            mLayoutId = layoutId;
        }

        public Builder mainImageId(int id) {
            mMainImageId = id;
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

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
