package scheduling;

import android.app.job.JobScheduler;
import android.content.Context;

public final class JobUtils {
    private JobUtils() {
    }

    /** Whether a job with this id is waiting in the JobScheduler. */
    public static boolean isScheduled(Context context, int id) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return jobScheduler != null && jobScheduler.getPendingJob(id) != null;
    }
}
