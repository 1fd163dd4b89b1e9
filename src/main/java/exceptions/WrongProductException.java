package exceptions;

/* Errors of the account API calls (one class per meaning). */
public class WrongProductException extends Exception {
    public final String key;
    public final String[] packageNames;

    public WrongProductException(String key, String[] packageNames) {
        super(key);
        this.key = key;
        this.packageNames = packageNames;
    }
}
