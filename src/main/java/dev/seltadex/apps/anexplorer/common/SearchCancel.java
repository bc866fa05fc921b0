/*
 * Keeps a single process-wide set of search cancel signals, each keyed by a document id and query
 * pair. Signals are added from plain strings and later checked or removed with SearchCancelSignal
 * instances, which match by value rather than by identity. Every access to the set, and creation
 * of the instance, locks on SearchCancel.class.
 */
package dev.seltadex.apps.anexplorer.common;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public class SearchCancel {
    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance.
     */
    public static volatile SearchCancel gInstance;

    public Set<SearchCancelSignal> mSearchCancelSignals;

    public SearchCancel() {
        mSearchCancelSignals = new HashSet<>();
    }

    public void addSearchCancelSignal(String documentId, String query) {
        SearchCancelSignal searchCancelSignal = new SearchCancelSignal(documentId, query);
        // The signal is built outside the lock because only the shared set needs guarding.
        synchronized (SearchCancel.class) {
            mSearchCancelSignals.add(searchCancelSignal);
        }
    }

    public void removeSearchCancelSignal(SearchCancelSignal searchCancelSignal) {
        synchronized (SearchCancel.class) {
            mSearchCancelSignals.remove(searchCancelSignal);
        }
    }

    public boolean containsCancelSearch(SearchCancelSignal searchCancelSignal) {
        boolean isContain;
        synchronized (SearchCancel.class) {
            isContain = mSearchCancelSignals.contains(searchCancelSignal);
        }
        return isContain;
    }

    public void clearSearchCancelSignal() {
        synchronized (SearchCancel.class) {
            mSearchCancelSignals.clear();
        }
    }

    public static SearchCancel getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads from both creating one.
        if (gInstance == null) {
            synchronized (SearchCancel.class) {
                if (gInstance == null) {
                    gInstance = new SearchCancel();
                }
            }
        }

        return gInstance;
    }

    public static class SearchCancelSignal {
        public String mDocumentId;
        public String mQuery;

        public SearchCancelSignal(String documentId, String query) {
            // Rejecting nulls here keeps equals and hashCode from hitting a NullPointerException.
            if (documentId == null) {
                throw new NullPointerException("documentId can not be null");
            }
            if (query == null) {
                throw new NullPointerException("query can not be null");
            }
            mDocumentId = documentId;
            mQuery = query;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || SearchCancelSignal.class != obj.getClass()) {
                return false;
            }

            SearchCancelSignal signal = (SearchCancelSignal) obj;

            // Two signals with the same id and query are equal, so adding a duplicate leaves the
            // set unchanged.
            return mDocumentId.equals(signal.mDocumentId) && mQuery.equals(signal.mQuery);
        }

        @Override
        public int hashCode() {
            return Objects.hash(mDocumentId, mQuery);
        }
    }
}
