package dev.seltadex.apps.anexplorer.common;

/**
 * Lets an operation report whether it has been cancelled.
 */
public interface CallBack {
    /**
     * 当前操作是否被取消掉。
     *
     * @return 是否被取消。{@code true}表示被取消。{@code false}表示未取消
     */
    boolean isCancelled();
}
