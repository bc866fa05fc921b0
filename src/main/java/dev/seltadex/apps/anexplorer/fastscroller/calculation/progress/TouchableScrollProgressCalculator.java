/*
 * Declares no methods, so it acts only as a shared type for scroll progress calculators.
 */
package dev.seltadex.apps.anexplorer.fastscroller.calculation.progress;

public interface TouchableScrollProgressCalculator {
}
