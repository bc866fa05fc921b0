package com.welvelix.common.ui;

/**
 * Result shown by a progress dialog. The ordinal picks the icon and mValue is what gets saved.
 */
public enum ProgressState {
    SUCCESS(0),
    FAILED(1),
    WARNING(2);

    public final int mValue;

    ProgressState(int value) {
        mValue = value;
    }

    public static ProgressState valueOf(int value) {
        for (ProgressState state : values()) {
            if (state.mValue == value) {
                return state;
            }
        }
        return SUCCESS;
    }
}
