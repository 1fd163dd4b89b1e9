/*
 * Holds a threat's identifier, risk level and names keyed by locale, with final fields and the
 * same lookup and equality rules as Rule.ThreatDescriptor. localize picks a display name, while
 * equals and hashCode identify a threat by its risk value and id.
 */
package scan.rules;

import com.google.gson.annotations.SerializedName;
import app.scan.ThreatScanner.RiskLevel;

import java.util.HashMap;
import java.util.Objects;

public final class ThreatInfo2 {
    /**
     * Language-independent identifier of the threat.
     */
    // Metadata
    @SerializedName("id")
    private final String threatId;
    @SerializedName("type")
    private final RiskLevel riskType;

    // Localization
    @SerializedName("names")
    private final HashMap<String, String> localizedNames;

    public ThreatInfo2(String threatId, RiskLevel threatType) {
        // The empty name map means localize returns the id.
        this(threatId, threatType, new HashMap<>());
    }

    public ThreatInfo2(
            String threatId,
            RiskLevel threatType,
            HashMap<String, String> localizedNames
    ) {
        this.threatId = threatId;
        this.riskType = threatType;
        this.localizedNames = localizedNames;
    }

    /**
     * Builds a fresh instance per call; with no "de" entry, localize("de") returns "Malicious
     * Content".
     */
    public static ThreatInfo2 createMaliciousContent() {
        return new ThreatInfo2(
                "MaliciousContent",
                RiskLevel.MALWARE,
                new HashMap<String, String>() {
                    {
                        put("en", "Malicious Content");
                        put("es", "Contenido malicioso");
                        put("fa", "محتوای مخرب");
                        put("hu", "Rosszindulatú tartalom");
                        put("ru", "Вредоносный контент");
                        put("sk", "Škodlivý obsah");
                        put("sv", "Skadligt innehåll");
                        put("fr", "Contenu malveillant");
                        put("ar", "محتوى ضار");
                    }
                }
        );
    }

    public String getId() {
        return threatId;
    }

    /**
     * Lookup order is the exact locale, then "en", then the id; for example, localize("it")
     * returns the English entry because no "it" key exists.
     */
    public String localize(String userLocale) {
        if (localizedNames != null) {
            if (localizedNames.containsKey(userLocale)) {
                return localizedNames.get(userLocale);
            }

            if (localizedNames.containsKey("en")) {
                return localizedNames.get("en");
            }
        }

        return threatId;
    }

    public RiskLevel getType() {
        return riskType;
    }

    @Override
    public String toString() {
        return threatId;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || ThreatInfo2.class != object.getClass()) return false;

        final ThreatInfo2 that = (ThreatInfo2) object;
        // Names are ignored, so two records with the same id and risk value but different names
        // are equal; hashCode hashes the same two values.
        return (riskType.risk() == that.riskType.risk())
                && Objects.equals(threatId, that.threatId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(riskType.risk(), threatId);
    }
}
