package app.model;

/**
 * Posted on the EventBus when the "cloud outdated" warning is added or cleared.
 */
public final class CloudStatusEvent {
}
