package exceptions;

/* Errors of the account API calls (one class per meaning). */
public class UserTakenException extends Exception {
    public UserTakenException(String message) {
        super(message);
    }
}
