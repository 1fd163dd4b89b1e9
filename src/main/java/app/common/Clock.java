package app.common;

/**
 * Helpers that the cloud reporter applies to hidden strings.
 */
public final class Clock {

    // Hands back what it is given: nothing is decoded here (see SERVERS.md).
    public static String decode(String value) {
        return value;
    }

    // Hands back what it is given: nothing is decoded here (see SERVERS.md).
    public static String unmask(String value) {
        return value;
    }

    // Hands back what it is given: nothing is decoded here (see SERVERS.md).
    public static String unshift(String value) {
        return value;
    }
}
