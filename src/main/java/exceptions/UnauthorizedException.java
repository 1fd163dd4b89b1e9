package exceptions;

/* Errors of the account API calls (one class per meaning). */
public class UnauthorizedException extends Exception {
}
