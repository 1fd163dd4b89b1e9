package messaging;

/**
 * The error of a failed update check; nothing listens for it.
 */
public final class ErrorEvent {
    public final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }
}
