package strings;

/**
 * Helpers that the signature worker applies to hidden strings.
 */
public final class Clock {

    // Hands back what it is given: nothing is decoded here (see SERVERS.md).
    public static String reverse(String value) {
        return value;
    }

    // Hands back what it is given: nothing is decoded here (see SERVERS.md).
    public static String shiftUp(String value) {
        return value;
    }

    // Hands back what it is given: nothing is decoded here (see SERVERS.md).
    public static String shiftDown(String value) {
        return value;
    }
}
