package app.breach;

import a5.p_2;
import a5.u_2;
import a5.y_2;

import f5.f_2;

import java.net.ConnectException;
import java.net.UnknownHostException;

import app.util.AndroidUtils;

/**
 * Request interceptor that retries an unsuccessful HTTP request up to 3 times, waiting 2 seconds longer before each
 * further attempt. Returns null if the request throws.
 */
public final class RetryInterceptor implements p_2 {

    private static final long ATTEMPTS_DELAY_MS = 2000;
    private static final int MAX_RETRY_COUNT = 3;

    @Override
    public final y_2 a(f_2 chain) {
        y_2 response;
        try {

            u_2 request = chain.e;
            response = chain.b(request);

            int count = 0;
            // At most four calls are made: the first plus three retries, with waits of 2, 4 and 6
            // s (12 s in all). Each failed response is closed before the next call.
            while (!response.b() && count < MAX_RETRY_COUNT) {
                count++;
                response.close();
                try {
                    Thread.sleep(ATTEMPTS_DELAY_MS * count);
                } catch (InterruptedException ignore) {
                }

                response = chain.b(request);
            }
        } catch (Throwable ignore) {
            if (ignore instanceof UnknownHostException || ignore instanceof ConnectException) {
                // UnknownHostException or ConnectException = no internet connection for now
            } else {
                int unused = AndroidUtils.logLevel;
            }
            // Any throwable, including one during a retry, ends in null.
            response = null;
        }
        return response;
    }
}
