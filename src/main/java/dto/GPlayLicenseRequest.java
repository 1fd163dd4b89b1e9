package dto;

/* Request and response bodies of the account API (one set; Gson maps the JSON keys to the fields). */
public final class GPlayLicenseRequest {
    public String purchaseToken;
    public String productId;
    public String comment;
    public int platform;
    public String deviceName;
    public String model;
    public String deviceInfo;
    public String packageName;
    public int type;
    public String appPackageName;
}
