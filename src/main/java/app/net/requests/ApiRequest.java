package app.net.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A POST request of the cloud API whose answer is handed on as text.
 */
public class ApiRequest extends StringRequest {

    public ApiRequest(String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
    }
}
