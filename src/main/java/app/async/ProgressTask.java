package app.async;

/**
 * 带有进度类型参数的回调任务
 *
 * @param <Result>   返回结果
 * @param <Progress> 进度类型
 * @see CallbackTask
 */
public abstract class ProgressTask<Result, Progress>
        extends CallbackTask<Result> {

    public void onProgress(Progress progress) {
    }
}
