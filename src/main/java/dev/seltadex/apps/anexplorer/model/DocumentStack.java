/*
 * Keeps the chain of folders a picker went through as a linked list of DocumentInfo that can be
 * written into a Parcel and rebuilt from one with its order intact.
 */
package dev.seltadex.apps.anexplorer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedList;

/**
 * The folders a picker went through, the current one on top.
 */
public class DocumentStack extends LinkedList<DocumentInfo> implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the entries in list order, and createFromParcel reads them back in that same
        // order.
        dest.writeTypedList(this);
    }

    public static final Creator<DocumentStack> CREATOR = new Creator<DocumentStack>() {
        @Override
        public DocumentStack createFromParcel(Parcel in) {
            final DocumentStack stack = new DocumentStack();
            in.readTypedList(stack, DocumentInfo.CREATOR);
            return stack;
        }

        @Override
        public DocumentStack[] newArray(int size) {
            return new DocumentStack[size];
        }
    };
}
