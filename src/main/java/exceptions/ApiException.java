package exceptions;

/* Errors of the account API calls (one class per meaning). */
public class ApiException extends Exception {
    public final int code;

    public ApiException(int code) {
        super("HTTP " + code);
        this.code = code;
    }
}
