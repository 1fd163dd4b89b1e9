package dto;

/* Request and response bodies of the account API (one set; Gson maps the JSON keys to the fields). */
public class ErrorResponse {
    public boolean success;
    public ErrorInfo error;

    /**
     * The texts default to "" so that callers may read them from a failed answer without a body.
     */
    public static final class ErrorInfo {
        public int code;
        public String message = "";
        public String details = "";

        public String message() {
            return message == null ? "" : message;
        }

        public String description() {
            return details == null ? "" : details;
        }

        public String getMessage() {
            return message();
        }

        public String getDetails() {
            return description();
        }
    }
}
