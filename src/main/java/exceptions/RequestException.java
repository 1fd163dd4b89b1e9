package exceptions;

/* Errors of the account API calls (one class per meaning): a request that failed before the server answered. */
public class RequestException extends Exception {
    public RequestException(Throwable cause) {
        super(cause);
    }
}
