package app.base;

import com.cyrovik.engine.SDK;
import com.renneza.quatavo.DeviceStatus;

import java.io.File;

/**
 * Starts the native scan engine on the signature folder filesDir/database/final and loads the
 * signatures found there (none on the first start).
 */
public final class EngineInit implements Runnable {
    public final DeviceStatus status;

    public EngineInit(DeviceStatus status) {
        this.status = status;
    }

    @Override
    public void run() {
        try {
            File folder = new File(status.getFilesDir(), "database/final");
            folder.mkdirs();
            SDK.initialize(status, folder.getAbsolutePath());
            SDK.loadDatabase();
            status.engineInitialized = true;
        } catch (Throwable e) {
            // A missing native library leaves the engine off; the app still starts.
            e.printStackTrace();
        }
    }
}
