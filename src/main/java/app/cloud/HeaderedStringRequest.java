package app.cloud;

import app.net.ErrorListener;

import app.net.requests.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public final class HeaderedStringRequest extends ApiRequest {
    public final HashMap headers;

    /**
     * The given map is sent as the request's form fields as-is.
     */
    public HeaderedStringRequest(String str, StringResponseHandler stringResponseHandler, ErrorListener errorListener, HashMap hashMap) {
        super(str, stringResponseHandler, errorListener);
        this.headers = hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        // Returns the constructor's map itself, so later changes to it affect the fields sent.
        return this.headers;
    }
}
