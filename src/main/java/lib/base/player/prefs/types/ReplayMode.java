package lib.base.player.prefs.types;

/**
 * What plays when a track completes: the next one until the queue ends, the queue again from
 * the start, or the same track again.
 */
public enum ReplayMode {
    NO_REPLAY, REPLAY_ALL, REPLAY_ONE
}
