/*
 * Declares no members, so instances carry no data at all.
 */
package com.welvelix.common.ad.model;

public class AdShowResult {
}
