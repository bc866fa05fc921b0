/*
 * Contract for a section indicator whose opacity can be animated to a target alpha.
 */
package dev.seltadex.apps.anexplorer.fastscroller.sectionindicator;

public interface SectionIndicator {
    void animateAlpha(float targetAlpha);
}
