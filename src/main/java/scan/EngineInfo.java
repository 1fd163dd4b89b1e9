package scan;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One engine detection: the engine's signature version and the name it gave. Sent to the server
 * as field "engine".
 */
public final class EngineInfo {
    @SerializedName("version")
    public final String engineVersion;
    @SerializedName("name")
    public final String detectionName;

    public EngineInfo(String engineVersion, String detectionName) {
        this.engineVersion = engineVersion;
        this.detectionName = detectionName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EngineInfo && Objects.equals(engineVersion, ((EngineInfo) o).engineVersion)
                && Objects.equals(detectionName, ((EngineInfo) o).detectionName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(engineVersion, detectionName);
    }
}
