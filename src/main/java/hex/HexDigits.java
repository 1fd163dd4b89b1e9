package hex;

/**
 * The lower-case hex digits, indexed by value.
 */
public final class HexDigits {
    public static final char[] DIGITS = "0123456789abcdef".toCharArray();
}
