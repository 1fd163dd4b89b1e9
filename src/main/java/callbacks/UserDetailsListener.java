package callbacks;

import model.UserDetails;

/**
 * Result of the user details request.
 */
public interface UserDetailsListener {
    void onDetails(UserDetails details);

    void onError(Throwable throwable);
}
