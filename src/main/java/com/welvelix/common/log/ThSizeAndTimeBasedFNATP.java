/*
 * Logback SizeAndTimeBasedFNATP subclass that adds nothing; all behavior is inherited.
 */
package com.welvelix.common.log;

import ch.qos.logback.core.rolling.SizeAndTimeBasedFNATP;

public class ThSizeAndTimeBasedFNATP<E> extends SizeAndTimeBasedFNATP<E> {
}
