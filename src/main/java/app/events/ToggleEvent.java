package app.events;

/** EventBus event: the screen protector was switched on or off. */
public class ToggleEvent {
    public final boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
