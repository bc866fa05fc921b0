/*
 * Lets Glide load a document's thumbnail from its content: the factory builds one loader over the
 * application's ContentResolver, the loader turns each DocumentInfo with a derived uri into a
 * cache key and a fetcher, and the fetcher opens the uri's input stream. Glide then calls cleanup
 * on the fetcher, which closes that stream.
 */
package dev.seltadex.apps.anexplorer.glide;

import android.content.ContentResolver;
import android.content.Context;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import dev.seltadex.apps.anexplorer.model.DocumentInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a document's bytes from its provider, for thumbnails.
 */
public class DocumentModelLoader implements ModelLoader<DocumentInfo, InputStream> {
    public final ContentResolver mResolver;

    public DocumentModelLoader(ContentResolver resolver) {
        mResolver = resolver;
    }

    @Override
    public LoadData<InputStream> buildLoadData(DocumentInfo doc, int width, int height, Options options) {
        return new LoadData<>(new ObjectKey(doc.derivedUri + "@" + doc.lastModified), new DocumentFetcher(mResolver, doc));
    }

    @Override
    public boolean handles(DocumentInfo doc) {
        // Documents without a derived uri are refused here and left to Glide's other loaders.
        return doc.derivedUri != null;
    }

    public static class DocumentFetcher implements DataFetcher<InputStream> {
        public final ContentResolver mResolver;
        public final DocumentInfo mDoc;
        public InputStream mStream;

        public DocumentFetcher(ContentResolver resolver, DocumentInfo doc) {
            mResolver = resolver;
            mDoc = doc;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            try {
                // The stream is kept in a field so that cleanup can close it after Glide has
                // decoded it.
                mStream = mResolver.openInputStream(mDoc.derivedUri);
                callback.onDataReady(mStream);
            } catch (IOException | RuntimeException e) {
                // Failures of either kind reach Glide as an IOException; a runtime error is
                // wrapped with its cause.
                callback.onLoadFailed(e instanceof IOException ? (IOException) e : new IOException(e));
            }
        }

        @Override
        public void cleanup() {
            // mStream is still null when the open failed, and then there is nothing to close.
            if (mStream != null) {
                try {
                    mStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }
    }

    public static class Factory implements ModelLoaderFactory<DocumentInfo, InputStream> {
        public final Context mContext;

        public Factory(Context context) {
            // Only the application context is kept, so the factory does not hold an activity.
            mContext = context.getApplicationContext();
        }

        @Override
        public ModelLoader<DocumentInfo, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new DocumentModelLoader(mContext.getContentResolver());
        }

        @Override
        public void teardown() {
        }
    }
}
