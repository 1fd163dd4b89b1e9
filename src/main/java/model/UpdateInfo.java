package model;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The update file served at module_updater_url: the latest version code, its changelog per
 * language and the download address.
 */
public final class UpdateInfo {
    @SerializedName("versionCode")
    public int versionCode;
    @SerializedName("details")
    public Map<String, String> details;
    @SerializedName("url")
    public String url;
}
