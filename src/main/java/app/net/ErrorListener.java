package app.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Error listener of the cloud requests. Kind 1: the failed report is only logged, and sent
 * again with a later match.
 */
public final class ErrorListener implements Response.ErrorListener {
    public final int kind;

    public ErrorListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
