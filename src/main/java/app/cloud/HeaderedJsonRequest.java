package app.cloud;

import app.net.requests.ApiRequest;

import app.textfield.ErrorHandler;

import app.worker.SuccessListener;

import java.util.HashMap;
import java.util.Map;

public final class HeaderedJsonRequest extends ApiRequest {
    public final HashMap headers;

    /**
     * The given map is sent as the request's form fields as-is.
     */
    public HeaderedJsonRequest(String str, SuccessListener jsonResponseHandler, ErrorHandler errorHandler, HashMap hashMap) {
        super(str, jsonResponseHandler, errorHandler);
        this.headers = hashMap;
    }

    @Override
    public final Map<String, String> getParams() {
        // Returns the constructor's map itself, so later changes to it affect the fields sent.
        return this.headers;
    }
}
