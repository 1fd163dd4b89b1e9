package app.messaging;

import android.content.Context;
import android.content.SharedPreferences;

public final class MessagingPrefs {
    /**
     * Falls back to the given context when there is no application context.
     */
    public static SharedPreferences getPreferences(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        return applicationContext.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
    }
}
