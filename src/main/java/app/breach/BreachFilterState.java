package app.breach;

/**
 * A new instance has sortMode 0 and both flags false.
 */
public final class BreachFilterState {

    public int sortMode = 0;

    public boolean showSeen = false;
    public boolean showHidden = false;
}
