package dto;

/* Request and response bodies of the account API (one set; Gson maps the JSON keys to the fields). */
public final class RegisterResponse extends ErrorResponse {
    public Result result;

    public static final class Result {
        public boolean canLogin;
    }
}
