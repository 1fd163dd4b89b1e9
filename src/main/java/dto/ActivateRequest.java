package dto;

/* Request and response bodies of the account API (one set; Gson maps the JSON keys to the fields). */
public final class ActivateRequest {
    public String licenseKey;
    public String comment;
    public int platform;
    public String deviceName;
    public String model;
    public String deviceInfo;
    public int type;
}
