package app.history;

/**
 * One use of the camera: when it started and which app held it. Stored as Gson JSON in
 * "camera_usage_history_list".
 */
public final class CameraUsage {
    public final long time;
    public final String packageName;

    public CameraUsage(long time, String packageName) {
        this.time = time;
        this.packageName = packageName;
    }
}
