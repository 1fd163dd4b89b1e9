package exceptions;

/* Errors of the account API calls (one class per meaning). */
public class ShopAccountRequiredException extends Exception {
    public ShopAccountRequiredException(String message) {
        super(message);
    }
}
