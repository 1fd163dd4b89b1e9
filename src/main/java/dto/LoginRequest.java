package dto;

/* Request and response bodies of the account API (one set; Gson maps the JSON keys to the fields). */
public final class LoginRequest {
    public String email;
    public String password;
    public boolean rememberClient;
    public String deviceToken;
    public String description;
    public String twoFactorCode;
}
