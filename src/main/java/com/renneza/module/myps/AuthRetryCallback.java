package com.renneza.module.myps;


import callbacks.SuccessCallback;
import com.renneza.module.myps.activity.MainAuthCallback;


/**
 * Ends the session once the preceding call has finished, whatever its outcome:
 * the stored access token is sent to the logout call. Without a usable stored
 * token the session is cleared and MainAuthCallback continues right away.
 */
public final class AuthRetryCallback implements SuccessCallback {

    public final LicenseManager manager;
    public final MainAuthCallback mainCallback;

    public AuthRetryCallback(LicenseManager manager, MainAuthCallback mainCallback) {
        this.manager = manager;
        this.mainCallback = mainCallback;
    }

    @Override
    public void onSuccess() {
        refreshToken();
    }

    @Override
    public void onError(Throwable t) {
        refreshToken();
    }

    /**
     * Any stored access token that has expired, or that was flagged expired online, reads as empty
     * here. An empty token clears the session and hands control back to MainAuthCallback without
     * calling the server.
     */
    public final void refreshToken() {
        final LicenseManager m = manager;
        final SessionStore uSession = m.session;

        String token = uSession.getToken(true);
        if (token.isEmpty()) {
            uSession.clearSession();
            mainCallback.proceed();
            return;
        }

        // The token goes out in the standard Bearer scheme. LogoutCallback clears the session
        // and hands on to MainAuthCallback, which opens the login screen or restarts the app.
        new LogoutCallback(m, mainCallback).completeLogout();
    }
}
