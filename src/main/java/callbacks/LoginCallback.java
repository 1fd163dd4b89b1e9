package callbacks;

/**
 * Result of a login: the user details once signed in, or the user id when the server asks for a
 * two-factor code.
 */
public interface LoginCallback extends UserDetailsListener {
    void onTwoFactor(int userId);
}
