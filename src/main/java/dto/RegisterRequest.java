package dto;

/* Request and response bodies of the account API (one set; Gson maps the JSON keys to the fields). */
public final class RegisterRequest {
    public String source;
    public String firstName;
    public String lastName;
    public String userName;
    public String emailAddress;
    public String password;
    public boolean receiveOffers;
}
