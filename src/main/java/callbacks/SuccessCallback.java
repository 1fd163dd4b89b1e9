package callbacks;

/**
 * Result of an account call that returns no data.
 */
public interface SuccessCallback {
    void onSuccess();

    void onError(Throwable throwable);
}
