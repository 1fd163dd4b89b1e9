package app.scan2;

import android.content.Context;

import app.scan.ThreatScanner.RiskLevel;
import app.util.AndroidUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;

/**
 * One scan result: an installed app (AppMatch) or a file (FileMatch), with its scan time and what
 * the cloud reports already sent.
 */
public final class Match {
    @SerializedName("app")
    private AppMatch appMatch;
    @SerializedName("file")
    private FileMatch fileMatch;
    @SerializedName("scanTime")
    private long scanTime;
    @SerializedName("reportedIds")
    private HashSet<String> reportedIds = new HashSet<>();
    @SerializedName("reportedHashes")
    private HashSet<Integer> reportedHashes = new HashSet<>();
    /**
     * Set from the results store when the result is new or differs from the stored one.
     */
    private transient boolean changed;

    public Match(AppMatch appMatch) {
        this.appMatch = appMatch;
    }

    public Match(FileMatch fileMatch) {
        this.fileMatch = fileMatch;
    }

    public boolean hasAppMatch() {
        return appMatch != null;
    }

    public AppMatch getAppMatch() {
        return appMatch;
    }

    public boolean hasFileMatch() {
        return fileMatch != null;
    }

    public FileMatch getFileMatch() {
        return fileMatch;
    }

    public RiskLevel getMatchType() {
        return hasAppMatch() ? appMatch.getType() : fileMatch.getType();
    }

    public boolean isMalwareMatch() {
        return getMatchType() == RiskLevel.MALWARE;
    }

    public boolean isSuspiciousMatch() {
        return getMatchType() == RiskLevel.SUSPICIOUS;
    }

    /**
     * The package name of an app result, the file path of a file result.
     */
    public String getMatchKey() {
        return hasAppMatch() ? appMatch.getPackageName() : fileMatch.getFilePath();
    }

    /**
     * The app's label, or the file's name.
     */
    public String getDisplayName(Context context) {
        return hasAppMatch() ? AndroidUtils.getAppLabel(context, appMatch.getPackageName()) : fileMatch.getFileName();
    }

    public long getScanTime() {
        return scanTime;
    }

    public void setScanTime(long scanTime) {
        this.scanTime = scanTime;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Identifies this content of the result: a changed result is reported again.
     */
    public String getId() {
        return getMatchKey() + ":" + contentHash();
    }

    public int contentHash() {
        return hasAppMatch() ? appMatch.contentHash() : fileMatch.contentHash();
    }

    public HashSet<String> getReportedIds() {
        return reportedIds;
    }

    public HashSet<Integer> getReportedHashes() {
        return reportedHashes;
    }

    /**
     * A nested file already reported is not reported again.
     */
    public boolean isIgnored(AppMatch.NestedFile file) {
        return reportedHashes.contains(file.hashCode());
    }

    public boolean isFullyLogged() {
        if (!reportedIds.contains(getId())) return false;
        for (AppMatch.NestedFile file : hasAppMatch() ? appMatch.getNestedFiles() : fileMatch.getNestedFiles())
            if (!isIgnored(file)) return false;
        return true;
    }
}
