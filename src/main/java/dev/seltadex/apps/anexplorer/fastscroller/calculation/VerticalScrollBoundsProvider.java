/*
 * Holds a fixed minimum and maximum vertical scroll position, both set once through the
 * constructor.
 */
package dev.seltadex.apps.anexplorer.fastscroller.calculation;

public class VerticalScrollBoundsProvider {
    public final float minScrollY;
    public final float maxScrollY;

    public VerticalScrollBoundsProvider(float minScrollY, float maxScrollY) {
        this.minScrollY = minScrollY;
        this.maxScrollY = maxScrollY;
    }
}
