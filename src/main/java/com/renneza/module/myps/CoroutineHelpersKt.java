/*
 * Resolves and caches the intercepted form of a coroutine continuation, and decides whether an
 * HTTP method name should carry a request body.
 */
package com.renneza.module.myps;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Intrinsics;

public class CoroutineHelpersKt {
    public static final <T> Continuation<T> intercepted(Continuation<? super T> $this$intercepted) {
        Intrinsics.checkNotNullParameter($this$intercepted, "$this$intercepted");
        // Only ContinuationImpl instances are resolved here; any other continuation is returned
        // unchanged.
        ContinuationImpl impl = (ContinuationImpl) (!($this$intercepted instanceof ContinuationImpl) ? null : $this$intercepted);
        if (impl != null) {
            // A value cached by an earlier call is returned as is, so the interceptor is not
            // consulted again.
            $this$intercepted = impl.intercepted;
            if ($this$intercepted == null) {
                CoroutineContext context = impl._context;
                // The continuation must have a context; checkNotNull throws if it is null.
                Intrinsics.checkNotNull(context);
                ContinuationInterceptor interceptor = context.get(ContinuationInterceptor.Key);
                // Without an interceptor (or a result from it) the continuation itself is cached
                if (interceptor == null || ($this$intercepted = interceptor.interceptContinuation(impl)) == null) {
                    $this$intercepted = impl;
                }
                // The impl itself is cached when no interceptor result exists, so the field is
                // non-null after the first call.
                impl.intercepted = (Continuation<Object>) $this$intercepted;
            }
        }
        return (Continuation<T>) $this$intercepted;
    }

    public static boolean requiresBody(final String method) {
        // Only the exact uppercase "GET" and "HEAD" return false, so "POST" or a lowercase "get"
        // returns true, and a null method throws.
        return !method.equals("GET") && !method.equals("HEAD");
    }
}
