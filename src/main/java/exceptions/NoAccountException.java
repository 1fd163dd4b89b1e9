package exceptions;

/* Errors of the account API calls (one class per meaning). */
public class NoAccountException extends Exception {
    public NoAccountException(String message) {
        super(message);
    }
}
