package events;

/**
 * Marks an update check that was skipped (throttled or up to date); nothing listens for it.
 */
public final class SkipEvent {
}
