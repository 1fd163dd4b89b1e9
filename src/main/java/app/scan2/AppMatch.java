/*
 * Collects the scan findings for one app package and combines findings from several sources into
 * one record. A record is built either from a single rule or from a bare package name, and later
 * records are folded in with merge. The risk level only ever rises, and rule names are kept once
 * each in arrival order. Tags are routed into four per-level sets and read back together through
 * getTags. Getters replace null fields with empty values, so callers never see null collections.
 * Equality depends on the package name alone, while contentHash and tagHash summarise the content.
 */
package app.scan2;

import app.scan.ThreatScanner.RiskLevel;
import scan.EngineInfo;
import scan.rules.Rule;
import scan.rules.Rule.ThreatDescriptor;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;

public final class AppMatch {
    @SerializedName("desc")
    private HashMap<String, String> descriptions;
    @SerializedName("detected_rules")
    private ArrayList<String> detectedRules;
    @SerializedName("engines")
    private HashMap<String, HashSet<EngineInfo>> engines;
    @SerializedName("malwareName")
    private String malwareName;
    @SerializedName("md5")
    private String md5;
    @SerializedName("nestedFiles")
    private HashSet<NestedFile> nestedFiles;
    @SerializedName("pkgName")
    private String packageName;
    @SerializedName("sha256")
    private String sha256;
    /**
     * Tags are split by level here, and addTag chooses the set. getTags joins the sets in malware,
     * suspicious, warning, informative order.
     */
    @SerializedName("tags_I_rule")
    private LinkedHashSet<ThreatDescriptor> informativeTags;
    @SerializedName("tags_M_rule")
    private LinkedHashSet<ThreatDescriptor> malwareTags;
    @SerializedName("tags_S_rule")
    private LinkedHashSet<ThreatDescriptor> suspiciousTags;
    /**
     * Starts at NONE and is changed only through escalateType, so it never drops to a lower risk.
     */
    @SerializedName("type")
    private RiskLevel type;
    @SerializedName("tags_W_rule")
    private LinkedHashSet<ThreatDescriptor> warningTags;

    /**
     * Equality and hashing use only path and md5, so entries that differ only in sha256 collapse
     * into one element of a HashSet.
     */
    public static final class NestedFile {
        @SerializedName("md5")
        private final String md5;
        @SerializedName("path")
        private final String path;
        @SerializedName("sha256")
        private final String sha256;

        public NestedFile(String path, String sha256, String md5) {
            this.path = path;
            this.sha256 = sha256;
            this.md5 = md5;
        }

        public final String getMd5() {
            return this.md5;
        }

        public final String getPath() {
            return this.path;
        }

        public final String getSha256() {
            return this.sha256;
        }

        @Override // java.lang.Object
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || NestedFile.class != obj.getClass()) {
                return false;
            }
            NestedFile nestedFile = (NestedFile) obj;
            return Objects.equals(this.path, nestedFile.path) && Objects.equals(this.md5, nestedFile.md5);
        }

        @Override // java.lang.Object
        public final int hashCode() {
            return Objects.hash(new Object[]{this.path, this.md5});
        }

        public final String toString() {
            StringBuilder sb = new StringBuilder("NestedFile{path='");
            sb.append(this.path);
            sb.append("', sha256='");
            sb.append(this.sha256);
            sb.append("', md5='");
            return sb.append(this.md5).append("'}").toString();
        }
    }

    /**
     * Starting from NONE, escalateType adopts the rule's level if it is riskier. packageName, md5,
     * sha256 and malwareName stay null until their getters or setters run.
     */
    public AppMatch(Rule rule) {
        this.type = RiskLevel.NONE;
        this.detectedRules = new ArrayList<>();
        this.informativeTags = new LinkedHashSet<>();
        this.warningTags = new LinkedHashSet<>();
        this.suspiciousTags = new LinkedHashSet<>();
        this.malwareTags = new LinkedHashSet<>();
        this.nestedFiles = new HashSet<>();
        escalateType(rule.getType());
        String name = rule.getName();
        if (!this.detectedRules.contains(name)) {
            this.detectedRules.add(name);
        }
        // Each tag goes through addTag, so a tag whose level is not one of the four routed levels
        // is dropped.
        Iterator it = new ArrayList(Arrays.asList(rule.getTags())).iterator();
        while (it.hasNext()) {
            addTag((ThreatDescriptor) it.next());
        }
        this.descriptions = rule.getMeta().getDescriptions();
    }

    /**
     * Creates the set for a key on first use. A repeated EngineInfo is stored once per key, as the
     * set's equality decides.
     */
    public final void addEngineMatch(String str, EngineInfo engineInfo) {
        if (!getEngines().containsKey(str)) {
            getEngines().put(str, new HashSet<>());
        }
        HashSet<EngineInfo> hashSet = getEngines().get(str);
        if (hashSet != null) {
            hashSet.add(engineInfo);
        }
    }

    /**
     * LinkedHashSet keeps the first insertion order and ignores duplicates. Any level outside the
     * four checked here is discarded without error.
     */
    public final void addTag(ThreatDescriptor threatDescriptor) {
        if (threatDescriptor.getType() == RiskLevel.INFORMATIVE) {
            this.informativeTags.add(threatDescriptor);
        } else if (threatDescriptor.getType() == RiskLevel.WARNING) {
            this.warningTags.add(threatDescriptor);
        } else if (threatDescriptor.getType() == RiskLevel.SUSPICIOUS) {
            this.suspiciousTags.add(threatDescriptor);
        } else if (threatDescriptor.getType() == RiskLevel.MALWARE) {
            this.malwareTags.add(threatDescriptor);
        }
    }

    public final void merge(AppMatch appMatch) {
        if (appMatch == null) {
            return;
        }
        // Compares levels before escalating. Only a strictly riskier record hands over its malware
        // name and descriptions: WARNING merged with MALWARE takes them, but two MALWARE records
        // keep the current ones. setMalwareName also ignores an empty or "null" name.
        if (this.type.risk() < appMatch.type.risk()) {
            setMalwareName(appMatch.getMalwareName());
            this.descriptions = appMatch.getDescriptions();
        }
        // This must run after the comparison, because once the levels are equal the check above
        // would no longer pass.
        escalateType(appMatch.type);
        HashSet<NestedFile> nestedFiles2 = appMatch.getNestedFiles();
        getNestedFiles().addAll(nestedFiles2);
        // Adds the other record's rules in their order and skips names already present, so the
        // list behaves as an ordered set.
        Iterator<String> it = appMatch.getDetectedRules().iterator();
        while (it.hasNext()) {
            String next = it.next();
            if (!this.detectedRules.contains(next)) {
                this.detectedRules.add(next);
            }
        }
        // getTags gives a combined copy, and addTag routes each tag back into the set for its own
        // level.
        Iterator<ThreatDescriptor> it2 = appMatch.getTags().iterator();
        while (it2.hasNext()) {
            addTag(it2.next());
        }
        HashMap<String, HashSet<EngineInfo>> engines2 = appMatch.getEngines();
        for (String str : engines2.keySet()) {
            HashSet<EngineInfo> hashSet = engines2.get(str);
            // Null or empty sets are skipped, so merging never adds an empty key. An existing set
            // is extended in place and stored again under the same key.
            if (hashSet != null && !hashSet.isEmpty()) {
                HashSet<EngineInfo> hashSet2 = getEngines().get(str);
                if (hashSet2 == null) {
                    hashSet2 = new HashSet<>();
                }
                hashSet2.addAll(hashSet);
                getEngines().put(str, hashSet2);
            }
        }
    }

    /**
     * Looks up the requested key first, then falls back to "en", and otherwise returns "". For a
     * map holding only "en", a request for "de" gives the "en" text.
     */
    public final String getDescription(String str) {
        HashMap<String, String> hashMap = this.descriptions;
        if (hashMap != null) {
            if (hashMap.containsKey(str)) {
                return this.descriptions.get(str);
            }
            if (this.descriptions.containsKey("en")) {
                return (String) this.descriptions.get("en");
            }
        }
        return "";
    }

    /**
     * Adds up the component hashes with wrapping int arithmetic. A null type counts as -1. Package
     * name, malware name, sha256 and descriptions are left out.
     */
    public final int contentHash() {
        RiskLevel riskLevel = this.type;
        return getNestedFiles().hashCode() + getEngines().hashCode() + getDetectedRules().hashCode() + getTags().hashCode() + getMd5().hashCode() + (riskLevel != null ? riskLevel.risk() : -1);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        // Two records are equal when their package names match. Because getPackageName turns null
        // into "", two records without a name count as equal.
        if (obj instanceof AppMatch) {
            return getPackageName().equals(((AppMatch) obj).getPackageName());
        }
        return super.equals(obj);
    }

    /**
     * A null map is replaced by a fresh empty map that is not stored, so writes into the returned
     * map are then lost.
     */
    public final HashMap<String, String> getDescriptions() {
        HashMap<String, String> hashMap = this.descriptions;
        return hashMap == null ? new HashMap<>() : hashMap;
    }

    public final HashMap<String, HashSet<EngineInfo>> getEngines() {
        if (this.engines == null) {
            this.engines = new HashMap<>();
        }
        return this.engines;
    }

    /**
     * A null value or the literal text "null" is stored back as "".
     */
    public final String getMalwareName() {
        String str = this.malwareName;
        if (str == null || str.equals("null")) {
            this.malwareName = "";
        }
        return this.malwareName;
    }

    public final String getMd5() {
        if (this.md5 == null) {
            this.md5 = "";
        }
        return this.md5;
    }

    public final HashSet<NestedFile> getNestedFiles() {
        if (this.nestedFiles == null) {
            this.nestedFiles = new HashSet<>();
        }
        return this.nestedFiles;
    }

    public final String getPackageName() {
        if (this.packageName == null) {
            this.packageName = "";
        }
        return this.packageName;
    }

    public final ArrayList<String> getDetectedRules() {
        if (this.detectedRules == null) {
            this.detectedRules = new ArrayList<>();
        }
        return this.detectedRules;
    }

    public final String getSha256() {
        if (this.sha256 == null) {
            this.sha256 = "";
        }
        return this.sha256;
    }

    /**
     * Builds a new set on every call. A descriptor found at several levels appears once, in the
     * position of its highest level.
     */
    public final LinkedHashSet<ThreatDescriptor> getTags() {
        LinkedHashSet<ThreatDescriptor> linkedHashSet = new LinkedHashSet<>();
        if (this.malwareTags == null) {
            this.malwareTags = new LinkedHashSet<>();
        }
        linkedHashSet.addAll(this.malwareTags);
        if (this.suspiciousTags == null) {
            this.suspiciousTags = new LinkedHashSet<>();
        }
        linkedHashSet.addAll(this.suspiciousTags);
        if (this.warningTags == null) {
            this.warningTags = new LinkedHashSet<>();
        }
        linkedHashSet.addAll(this.warningTags);
        if (this.informativeTags == null) {
            this.informativeTags = new LinkedHashSet<>();
        }
        linkedHashSet.addAll(this.informativeTags);
        return linkedHashSet;
    }

    public final RiskLevel getType() {
        return this.type;
    }

    public final boolean isMalware() {
        return this.type == RiskLevel.MALWARE;
    }

    public final boolean isSuspicious() {
        return this.type == RiskLevel.SUSPICIOUS;
    }

    public final boolean isWarning() {
        return this.type == RiskLevel.WARNING;
    }

    /**
     * Uses only nested files, tags and level, so records that differ in rules, engines or hashes
     * can share this value.
     */
    public final int tagHash() {
        RiskLevel riskLevel = this.type;
        return getNestedFiles().hashCode() + getTags().hashCode() + (riskLevel != null ? riskLevel.risk() : -1);
    }

    /**
     * Null, "null" and empty input are ignored, so this setter cannot clear a name once it is set.
     */
    public final void setMalwareName(String str) {
        if (str == null || str.equals("null") || str.isEmpty()) {
            return;
        }
        this.malwareName = str;
    }

    /**
     * Reads the scalar fields and engines directly, so unset values print as "null" instead of "".
     */
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AppMatch{pkgName='");
        sb.append(this.packageName);
        sb.append("', malwareName='");
        sb.append(this.malwareName);
        sb.append("', type=");
        sb.append(this.type);
        sb.append(", detected_rules=");
        sb.append(Arrays.toString(getDetectedRules().toArray()));
        sb.append(", tags=");
        sb.append(Arrays.toString(getTags().toArray()));
        sb.append(", md5='");
        sb.append(this.md5);
        sb.append("', sha256='");
        sb.append(this.sha256);
        sb.append("', nestedFiles=");
        sb.append(Arrays.toString(getNestedFiles().toArray()));
        sb.append(", engines=");
        sb.append(this.engines);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Starts at level NONE with empty rule, tag and nested-file collections. Descriptions and
     * engines stay unset.
     */
    public AppMatch(String str) {
        this.type = RiskLevel.NONE;
        this.detectedRules = new ArrayList<>();
        this.informativeTags = new LinkedHashSet<>();
        this.warningTags = new LinkedHashSet<>();
        this.suspiciousTags = new LinkedHashSet<>();
        this.malwareTags = new LinkedHashSet<>();
        this.nestedFiles = new HashSet<>();
        this.packageName = str;
    }

    public final void setMd5(String str) {
        this.md5 = str;
    }

    public final void setSha256(String str) {
        this.sha256 = str;
    }

    /**
     * Equal or lower levels leave the type unchanged.
     */
    public final void escalateType(RiskLevel riskLevel) {
        if (this.type.risk() < riskLevel.risk()) {
            this.type = riskLevel;
        }
    }
}
