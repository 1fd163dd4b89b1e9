package host;

/**
 * A screen or dialog the dispatcher closes after running its listener (ActionClickListener2's
 * default kind, which nothing constructs).
 */
public interface ActivityHost {
    void close();
}
