package model;

/**
 * The signed-in user as the server reports it (JSON in "user_details").
 */
public final class UserDetails {
    public long id;
    public String email;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email == null ? "" : email;
    }
}
