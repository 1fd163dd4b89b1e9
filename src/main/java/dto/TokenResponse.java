package dto;

/* Request and response bodies of the account API (one set; Gson maps the JSON keys to the fields). */
public final class TokenResponse extends ErrorResponse {
    public TokenData data;

    public static final class TokenData {
        public String accessToken;
        public String refreshToken;
        public String expiresIn;
        public String refreshExpiresIn;
        public String issuedAt;
        public boolean twoFactorRequired;
        public int userId;
        public String deviceToken;
    }
}
