package app.breach;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Request interceptor that retries an unsuccessful HTTP request up to 3 times, waiting 2 seconds longer before each
 * further attempt. What the request throws is thrown on to the caller.
 */
public final class RetryInterceptor implements Interceptor {

    private static final long ATTEMPTS_DELAY_MS = 2000;
    private static final int MAX_RETRY_COUNT = 3;

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Response response;
        try {

            Request request = chain.request();
            response = chain.proceed(request);

            int count = 0;
            // At most four calls are made: the first plus three retries, with waits of 2, 4 and 6
            // s (12 s in all). Each failed response is closed before the next call.
            while (!response.isSuccessful() && count < MAX_RETRY_COUNT) {
                count++;
                response.close();
                try {
                    Thread.sleep(ATTEMPTS_DELAY_MS * count);
                } catch (InterruptedException ignore) {
                    Thread.currentThread().interrupt();
                    count = MAX_RETRY_COUNT;
                }

                response = chain.proceed(request);
            }
        } catch (Throwable ignore) {
            if (ignore instanceof UnknownHostException || ignore instanceof ConnectException) {
                // UnknownHostException or ConnectException = no internet connection for now
            }
            // Any throwable, including one during a retry, goes on to the caller.
            throw ignore;
        }
        return response;
    }
}
