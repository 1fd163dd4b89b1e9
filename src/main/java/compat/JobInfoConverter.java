/*
 * Stores a supplied delegate and, at construction, a component name that targets SystemJobService
 * within the application's package.
 */
package compat;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

import D0.n_2;

@SuppressLint("ClassVerificationFailure")
public final class JobInfoConverter {
    public static final String TAG = n_2.f("SystemJobInfoConverter");
    public final K2.b_2 delegate;
    public final ComponentName component;

    public JobInfoConverter(Context ctx, K2.b_2 delegate) {
        this.delegate = delegate;
        // The component keeps only the package name and the service class name, so no context
        // reference is held after the constructor returns.
        Context applicationContext = ctx.getApplicationContext();
        component = new ComponentName(applicationContext, SystemJobService.class);
    }
}
