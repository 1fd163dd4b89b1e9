package exceptions;

/* Errors of the account API calls (one class per meaning). */
public class UnconfirmedEmailException extends Exception {
    public UnconfirmedEmailException(String message) {
        super(message);
    }
}
