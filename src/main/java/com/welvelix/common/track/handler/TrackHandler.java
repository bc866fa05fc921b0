package com.welvelix.common.track.handler;

/**
 * To handler events track and report to destinations (e.g. Firebase).
 */
public interface TrackHandler {

}
