/*
 * OkHttp interceptor that sets the User-Agent header on each request, but only when the package
 * name given at construction matches an entry in a fixed allowlist. Otherwise every call fails
 * with an IOException. The allowlist entries are stored encoded and rebuilt in the constructor
 * with reverseString followed by two shiftChars passes.
 */
package ui.common;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

public final class UserAgentInterceptor implements Interceptor {
    public final ArrayList<String> allowedPackages = new ArrayList<>();
    public final String userAgent;
    public final String packageName;

    public UserAgentInterceptor(String userAgent, String packageName) {
        this.userAgent = userAgent;
        this.packageName = packageName;
        // Each entry is the literal reversed, then shifted by one code unit twice, which is a
        // total shift of two per character.
        this.allowedPackages.add(shiftChars(shiftChars(reverseString("bgmpbl_,wnqgrl_,p_rqracrmpn,kma"))));
        this.allowedPackages.add(shiftChars(shiftChars(reverseString("qspgtgrl_,p_rqracrmpn,kma"))));
        this.allowedPackages.add(shiftChars(shiftChars(reverseString("bp_bl_rq,bgmpbl_,pcbbcpfqg,p_rqrachmpn,kma"))));
        this.allowedPackages.add(shiftChars(shiftChars(reverseString("jj_ucpgd,p_rqracrmpn,kma"))));
        this.allowedPackages.add(shiftChars(shiftChars(reverseString("bgmpbl_,jj_ucpgd,p_rqracrmpn,kma"))));
        this.allowedPackages.add(shiftChars(shiftChars(reverseString("pcel_faqlb,p_rqracrmpn,kma"))));
        this.allowedPackages.add(shiftChars(shiftChars(reverseString("ccpdbp_se_pck_a,p_rqracrmpn,kma"))));
        this.allowedPackages.add(shiftChars(shiftChars(reverseString("ccpdbp_sempagk,p_rqracrmpn,kma"))));
    }

    /**
     * Adds 1 to every char code, so "ab" becomes "bc". Values at 0xFFFF wrap to 0 under the char
     * cast.
     */
    public static String shiftChars(String input) {
        String result = "";

        for (char i : input.toCharArray()) {
            char newChar = (char) (i + 1);
            result += newChar;
        }

        return result;
    }

    public static String reverseString(String input) {
        return new StringBuilder(input).reverse().toString();
    }

    @Override
    public final Response intercept(Chain chain) {
        try {
            // An exact, case-sensitive list lookup.
            if (!this.allowedPackages.contains(this.packageName))
                throw new IOException("pkgName not valid");

            Request.Builder builder = chain.request().newBuilder();
            // header replaces any User-Agent already on the request instead of adding a second
            // one.
            builder.header("User-Agent", this.userAgent);
            return chain.proceed(builder.build());
        } catch (Throwable throwable) {
            // Lets the IOException reach OkHttp unchanged, even though this override declares no
            // checked exceptions.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The generic cast is erased, so no ClassCastException occurs and the original throwable
        // propagates. The method never returns.
        throw (T) thrown;
    }
}
