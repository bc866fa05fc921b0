/*
 * Marker type shared by every ad placement; it declares no methods.
 */
package com.welvelix.common.ad.placement;

public interface AdPlacement {
}
