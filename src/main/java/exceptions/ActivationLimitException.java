package exceptions;

/* Errors of the account API calls (one class per meaning). */
public class ActivationLimitException extends Exception {
    public ActivationLimitException(String message) {
        super(message);
    }
}
