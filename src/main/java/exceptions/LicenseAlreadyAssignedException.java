package exceptions;

/* Errors of the account API calls (one class per meaning). */
public class LicenseAlreadyAssignedException extends Exception {
    public LicenseAlreadyAssignedException(String message) {
        super(message);
    }
}
