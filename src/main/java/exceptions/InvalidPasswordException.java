package exceptions;

/* Errors of the account API calls (one class per meaning). */
public class InvalidPasswordException extends Exception {
    public InvalidPasswordException(String message) {
        super(message);
    }
}
