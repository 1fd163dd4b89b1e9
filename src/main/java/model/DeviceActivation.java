package model;

/**
 * One device on which a licence of the account is activated.
 */
public final class DeviceActivation {
    public String id;
    public String deviceId;
    public String deviceName;
    public String date;

    public String getId() { return id; }
    public String getDeviceId() { return deviceId; }
    public String getName() { return deviceName; }
    public String getDevice() { return deviceName; }
    /** The activation id, as the stored activation of this device holds it. */
    public String getUserId() { return id; }
    public String getDate() { return date; }
}
