/*
 * Starts constraint tracking for one work spec as a coroutine. A fresh job is combined with the
 * dispatcher into the context, ActivationRetry is launched in a scope built from that context, and
 * the job is returned to the caller.
 */
package app.constraints;

import app.coroutines.Dispatcher;
import app.coroutines.JobHandle;
import app.coroutines.Jobs;
import app.coroutines.Launcher;
import app.coroutines.Scopes;

import app.coroutines.context.ExecutionContext;

import app.lang.NullChecks;

import app.model.WorkSpec;

import app.work.Logger2;

public final class ConstraintTrackingKt {

    /**
     * Logger tag that WorkConstraintsTracker uses for its unmet-constraint debug line.
     */
    public static final String TAG;

    static {
        String f = Logger2.tagWithPrefix("WorkConstraintsTracker");
        NullChecks.checkExpression(f, "tagWithPrefix(\"WorkConstraintsTracker\")");
        TAG = f;
    }

    public static final JobHandle trackConstraints(WorkConstraintsTracker tracker, WorkSpec spec, Dispatcher dispatcher, final ConstraintsListener listener) {
        NullChecks.checkParameter(tracker, "<this>");
        NullChecks.checkParameter(dispatcher, "dispatcher");
        NullChecks.checkParameter(listener, "listener");

        JobHandle job = Jobs.newJob();
        Launcher.launch(Scopes.create(ExecutionContext.Element.Defaults.plus(dispatcher, job)), new ActivationRetry(tracker, spec, listener, null));

        return job;
    }

}
