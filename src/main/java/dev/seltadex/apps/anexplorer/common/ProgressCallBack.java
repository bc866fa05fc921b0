/*
 * Extends CallBack with a hook that reports progress as a long value.
 */
package dev.seltadex.apps.anexplorer.common;

public interface ProgressCallBack extends CallBack {
	void onProgress(long progress);
}
