package dto;

/* Request and response bodies of the account API (one set; Gson maps the JSON keys to the fields). */
public final class LicenseResponse extends ErrorResponse {
    public Data data;

    /** email holds the activation id, userId the licence id. */
    public static final class Data {
        public String email;
        public String userId;
        public String token;
        public License license;
    }

    public static final class License {
        public String key;
        public String product;
        public String type;
        public String name;
        public String expires;
        public String version;
        public boolean trial;
        public boolean active;
        public boolean valid;
    }
}
