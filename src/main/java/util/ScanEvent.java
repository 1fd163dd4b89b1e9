package util;

/**
 * Posted on the EventBus when the scan results change; Home refreshes its counts and lists.
 */
public final class ScanEvent {
}
