package app.work.internal;

/** Starts and stops work through the processor on the task executor. */
public final class ProcessorStopper implements WorkStopper {

    public final l_2 processor;
    public final P0.b_2 workTaskExecutor;

    public ProcessorStopper(l_2 processor, P0.b_2 workTaskExecutor) {
        this.processor = processor;
        this.workTaskExecutor = workTaskExecutor;
    }

    @Override
    public final void stopWork(r_2 workSpecId) {
        // Default stop reason
        stopWorkWithReason(workSpecId, -512);
    }

    public final void startWork(r_2 workSpecId) {
        workTaskExecutor.a(
                new N0.x_2(processor, workSpecId, /* runtimeExtras */ null));
    }

    /**
     * Stops work explicitly with a given reason.
     *
     * @param workSpecId the work to stop
     * @param reason for stopping the work
     */
    public final void stopWorkWithReason(r_2 workSpecId, int reason) {
        workTaskExecutor.a(
                new N0.y_2(
                        processor, workSpecId, /* needsReschedule */ false, reason));
    }
}
