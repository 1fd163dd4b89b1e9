package dto;

import model.UserDetails;

/* Request and response bodies of the account API (one set; Gson maps the JSON keys to the fields). */
public final class UserDetailsResponse extends ErrorResponse {
    public Data data;

    public static final class Data {
        public UserDetails user;

        public UserDetails getDetails() {
            return user;
        }
    }
}
