package app.async;

/**
 * 可取消的任务抽象类
 *
 */
public abstract class CancellableRunnable implements Runnable {

    /**
     * 当前操作是否被取消
     */
    public boolean cancelled;

}
