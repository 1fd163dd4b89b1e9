package app.util;

/** EventBus event: the stored permissions or threats of an app changed (it was removed). */
public final class PermissionChangedEvent {
}
