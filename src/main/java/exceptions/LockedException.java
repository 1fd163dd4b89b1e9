package exceptions;

/* Errors of the account API calls (one class per meaning). */
public class LockedException extends Exception {
    public LockedException(String message) {
        super(message);
    }
}
