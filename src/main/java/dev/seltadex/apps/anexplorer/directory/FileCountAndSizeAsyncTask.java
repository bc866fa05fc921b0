/*
 * Counts files and totals their bytes over a list of documents on a background thread, and reports
 * running totals to an optional listener. runInBackground measures a document with a local path
 * directly through sizeGet. For a document without one, it lists the children from the document's
 * content provider and measures each child that has a path. sizeGet adds to the shared mFileCount
 * and mFileSize fields and publishes progress, and onProgressUpdate forwards those fields, so the
 * listener always sees cumulative totals. onPreRun, onProgressUpdate and onPostRun each call the
 * listener only when one is set.
 */
package dev.seltadex.apps.anexplorer.directory;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.database.Cursor;
import android.net.Uri;
import android.os.OperationCanceledException;
import android.text.TextUtils;
import android.util.Log;

import com.welvelix.common.business.ManagedAsyncTask;

import dev.seltadex.apps.anexplorer.DocumentsApplication;
import dev.seltadex.apps.anexplorer.misc.Utils;
import dev.seltadex.apps.anexplorer.model.DocumentInfo;
import dev.seltadex.apps.anexplorer.model.DocumentsContract;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FileCountAndSizeAsyncTask extends ManagedAsyncTask<Void, Long, Void> {

	/**
	 * Held weakly so a running task does not keep the activity alive; the activity is needed only
	 * for its content resolver, when a document has no local path.
	 */
	public WeakReference<Activity> mActivity;
	public final ArrayList<DocumentInfo> mDocs;

    /**
     * Running totals, only ever added to by sizeGet and never reset in this class.
     */
    public long mFileCount = 0;
    public long mFileSize = 0;

	public interface FileCountAndSizeAsyncTaskListener {
		void onTaskStart(String taskId);
		void onTaskComplete();
        void onTaskProgressUpdate(long fileCount, long fileSize);
	}

	public FileCountAndSizeAsyncTaskListener mListener;

    public FileCountAndSizeAsyncTask(Activity activity, ArrayList<DocumentInfo> docs) {
        mActivity = new WeakReference<>(activity);
        mDocs = docs;
    }

	@Override
	public void onPreRun() {
		if(mListener != null)
		mListener.onTaskStart(mTaskId);
	}

	@Override
	public void onPostRun(Void result) {
		if(mListener != null)
			mListener.onTaskComplete();
	}

	@Override
	public void onProgressUpdate(Long... values) {
		if(mListener != null)
			mListener.onTaskProgressUpdate(mFileCount, mFileSize);
	}
	
	@Override
	public Void runInBackground(Void... params) {

		if (!isCancelled()) {

			for (DocumentInfo doc : mDocs) {
				try {
					// A non-empty path lets the document be measured on the file system; otherwise
					// it is treated as a provider directory and its children are listed.
					if (!TextUtils.isEmpty(doc.path)) {
						sizeGet(doc);
					} else {
						Uri uri = DocumentsContract.buildChildDocumentsUri(doc.authority, doc.documentId);
						ContentProviderClient client = null;
						Cursor cursor = null;
						try {
							// If the activity has been collected, get() returns null. The
							// exception that follows, like a failed query, is passed on to the
							// outer catch, which logs it, and this document is skipped.
							client = DocumentsApplication.acquireUnstableProviderOrThrow(
									mActivity.get().getContentResolver(), uri.getAuthority());
							cursor = client.query(uri, null, null, null, null);
							if ((cursor != null) && cursor.moveToFirst()) {
								do {
									final DocumentInfo childDoc = DocumentInfo.fromDirectoryCursor(cursor);

									// Only children with a local path are counted; others are
									// logged and left out of the totals.
									if (!TextUtils.isEmpty(childDoc.path)) {
										sizeGet(childDoc);
                                    }else {
										Log.e("Documents","failed to get file size!");
									}
								}while (cursor.moveToNext());
							}
						} catch (Exception e) {
							throw e;
						} finally {
							// The client is released first; the nested finally closes the cursor
							// even if release throws.
							try {
								if (client != null) client.release();
							} catch (Exception e) {} finally {
								if (cursor != null)
									cursor.close();
							}
						}
					}
				} catch (Exception e) {
					// Catching per document lets the loop go on with the next one; cancellations
					// are not logged.
					if (!(e instanceof OperationCanceledException)) {
						Log.w("Documents", "Failed to calculate size for " + doc.path + ": " + e);
					}
				}
			}
		}
		return null;
	}

    /**
     * Example: with totals of 2 files and 500 bytes, a folder reported as 3 files and 3000 bytes
     * leaves 5 and 3500, and that pair is published.
     */
    public final void sizeGet(DocumentInfo doc) {
		File f = new File(doc.path);
		mFileCount += Utils.getDirectoryFileCount(f);
		mFileSize += Utils.getDirectorySize(f);
		Log.d("Documents", "runInBackground: ===> { mFileCount = " + mFileCount + ", mFileSize = " + mFileSize + " }");
		publishProgress(mFileCount, mFileSize);
    }

	public void setListener(FileCountAndSizeAsyncTaskListener listener) {
		mListener = listener;
	}
}
