package app.breach;

/**
 * A new instance has newCount 0 and both flags false.
 */
public final class BreachCheckResult {

    public int newCount = 0;

    public boolean foundNew = false;
    public boolean success = false;
}
