package app.scan2;

import android.content.Context;

import app.scan.ThreatScanner.RiskLevel;
import scan.EngineInfo;
import scan.rules.Rule;
import scan.rules.ThreatInfo2;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;

/**
 * The scan result of one file: its digests, level, malware name, engine and rule detections and
 * the archive entries that were found.
 */
public final class FileMatch {

    public enum Result {
        SUCCESS,
        FAILED,
        /** The folder the file came from is gone; it can be restored to another one. */
        MISSING_ROOT
    }

    @SerializedName("path")
    private String filePath;
    @SerializedName("md5")
    private String md5 = "";
    @SerializedName("sha256")
    private String sha256 = "";
    @SerializedName("pkgName")
    private String packageName = "";
    @SerializedName("type")
    private RiskLevel type = RiskLevel.NONE;
    @SerializedName("malwareName")
    private String malwareName = "";
    @SerializedName("engines")
    private HashMap<String, HashSet<EngineInfo>> engines = new HashMap<>();
    @SerializedName("tags")
    private LinkedHashSet<ThreatInfo2> tags = new LinkedHashSet<>();
    @SerializedName("detected_rules")
    private ArrayList<String> detectedRules = new ArrayList<>();
    @SerializedName("nestedFiles")
    private HashSet<AppMatch.NestedFile> nestedFiles = new HashSet<>();
    /**
     * Where a removed file is kept until it is restored or deleted; null while it is in place.
     */
    @SerializedName("quarantine")
    private String quarantinePath;
    @SerializedName("descriptions")
    private HashMap<String, String> descriptions = new HashMap<>();

    public FileMatch(File file) {
        this.filePath = file.getAbsolutePath();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return new File(filePath).getName();
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public RiskLevel getType() {
        return type;
    }

    /**
     * The level only rises.
     */
    public void updateType(RiskLevel level) {
        if (level.risk() > type.risk()) type = level;
    }

    public boolean isMalware() {
        return type == RiskLevel.MALWARE;
    }

    public boolean isSuspicious() {
        return type == RiskLevel.SUSPICIOUS;
    }

    public boolean isWarning() {
        return type == RiskLevel.WARNING;
    }

    public String getMalwareName() {
        return malwareName;
    }

    /**
     * Null, "" and "null" leave the name as it is.
     */
    public void setMalwareName(String name) {
        if (name != null && !name.isEmpty() && !name.equals("null")) malwareName = name;
    }

    public void addEngine(String sha256, EngineInfo engine) {
        engines.computeIfAbsent(sha256, key -> new HashSet<>()).add(engine);
    }

    public HashSet<EngineInfo> getEngineMatches(String sha256) {
        HashSet<EngineInfo> set = engines.get(sha256);
        return set != null ? set : new HashSet<>();
    }

    public void addTag(ThreatInfo2 tag) {
        tags.add(tag);
    }

    /**
     * The ids of the tags.
     */
    public LinkedHashSet<String> getTags() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (ThreatInfo2 tag : tags) ids.add(tag.getId());
        return ids;
    }

    public ArrayList<String> getDetectedRules() {
        return detectedRules;
    }

    public HashSet<AppMatch.NestedFile> getNestedFiles() {
        return nestedFiles;
    }

    public HashSet<AppMatch.NestedFile> getFiles() {
        return nestedFiles;
    }

    /**
     * Takes the other match's findings; its name is taken when its level is higher.
     */
    public void mergeFrom(FileMatch other) {
        if (other.type.risk() > type.risk()) setMalwareName(other.malwareName);
        updateType(other.type);
        tags.addAll(other.tags);
        for (String rule : other.detectedRules) if (!detectedRules.contains(rule)) detectedRules.add(rule);
        nestedFiles.addAll(other.nestedFiles);
        other.engines.forEach((sha, set) -> engines.computeIfAbsent(sha, key -> new HashSet<>()).addAll(set));
    }

    /**
     * Takes the findings of the rules run on the APK this file holds.
     */
    public void mergeFrom(AppMatch other) {
        if (other.getType().risk() > type.risk()) setMalwareName(other.getMalwareName());
        updateType(other.getType());
        for (Rule.ThreatDescriptor tag : other.getTags()) tags.add(new ThreatInfo2(tag.getId(), tag.getType(), tag.getNames()));
        for (String rule : other.getDetectedRules()) if (!detectedRules.contains(rule)) detectedRules.add(rule);
        if (other.getDescriptions() != null) descriptions.putAll(other.getDescriptions());
    }

    /**
     * The tags themselves, as the results list shows them.
     */
    public LinkedHashSet<ThreatInfo2> getTagInfos() {
        return tags;
    }

    /**
     * The description of the rules that found this file, in the language asked for, else in
     * English; "" when there is none.
     */
    public String getDescription(String language) {
        if (descriptions == null) return "";
        if (descriptions.containsKey(language)) return descriptions.get(language);
        return descriptions.containsKey("en") ? descriptions.get("en") : "";
    }

    public int contentHash() {
        return Objects.hash(type, md5, tags, detectedRules, nestedFiles, engines);
    }

    public File getQuarantineFile() {
        return quarantinePath != null ? new File(quarantinePath) : null;
    }

    /**
     * Moves the detected file into the app's Quarantine folder, where it can no longer run, until
     * it is restored or deleted.
     */
    public boolean quarantine(Context context) {
        File folder = new File(context.getFilesDir(), "Quarantine");
        folder.mkdirs();
        File target = new File(folder, System.currentTimeMillis() + "_" + getFileName());
        File source = new File(filePath);
        if (!source.renameTo(target) && !moveFile(source, target)) return false;
        quarantinePath = target.getAbsolutePath();
        return true;
    }

    /**
     * Puts a quarantined file back where it was. A file that is in place needs nothing.
     */
    public Result restore(Context context) {
        return restoreTo(context, filePath, false);
    }

    public Result restoreTo(Context context, String path, boolean overwrite) {
        File quarantined = getQuarantineFile();
        if (quarantined == null) return new File(path).exists() ? Result.SUCCESS : Result.FAILED;
        File target = new File(path);
        if (target.getParentFile() != null && !target.getParentFile().exists()) return Result.MISSING_ROOT;
        if (target.exists() && !overwrite) return Result.FAILED;
        if (!quarantined.renameTo(target) && !moveFile(quarantined, target)) return Result.FAILED;
        quarantinePath = null;
        return Result.SUCCESS;
    }

    /**
     * Copies the file and removes the original, for moves between different storage volumes.
     */
    private static boolean moveFile(File from, File to) {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        } catch (IOException e) {
            to.delete();
            return false;
        }
        if (from.delete()) return true;
        to.delete();
        return false;
    }
}
