package status;

/**
 * A status line of the update check; nothing listens for it.
 */
public final class StatusMessage {
    public final String message;

    public StatusMessage(String message) {
        this.message = message;
    }
}
