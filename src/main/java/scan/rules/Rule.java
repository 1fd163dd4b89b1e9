/*
 * Rules are read by Gson from named JSON fields and decide whether a package record counts as a
 * threat. isValid gates each rule before matching: it needs the required fields, a well-formed
 * condition tree, negative validation entries and, from engine 17 on, an accepted target. match
 * walks the ConditionGroup through its ValueGroups and their ValueMatchers, asks
 * HashUtils.matchesValue for each result and compares it with the expected flag. ThreatDescriptor
 * and RuleMeta carry names and descriptions keyed by locale, and localize falls back to English or
 * the identifier.
 */
package scan.rules;

import com.google.gson.annotations.SerializedName;
import app.manifest.PackageRecord;
import scan.HashUtils;
import app.scan.ThreatScanner.Descriptions;
import app.scan.ThreatScanner.RiskLevel;
import app.scan2.AppMatch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Objects;

public class Rule {
    /**
     * `isValid()` tells whether the rule can be used for matching.
     * <p>
     * **Valid rule**
     * <p>
     * Rule is considered valid if:
     * *   it defines the required fields
     * (name, type, tags, meta with an engine);
     * *   its `conditionMeta` is satisfied;
     * *   its validation has negative entries;
     * *   for engine 17 and newer, its target is "all" or "Server".
     */
    public final boolean isValid() {
        // Any exception thrown during these checks, such as a null element inside the conditions
        // array, makes the rule invalid instead of propagating.
        try {
            // Required fields
            if (name == null) return false;
            if (type == null) return false;
            // An empty tags array counts the same as a missing one.
            if (tags == null || tags.length == 0) return false;

            // Metadata with an engine
            if (meta == null) return false;
            // hasEngine is checked here, before engineOf is compared below, so the numeric
            // comparison never unboxes a null engine.
            if (!meta.hasEngine()) return false;

            // Supported condition mechanics
            if (conditionMeta == null || !conditionMeta.isSatisfied()) return false;

            // Validation with negative entries
            if (validation == null) return false;
            // An empty negatives array fails the rule just like a missing one.
            if (validation.negatives == null || validation.negatives.length == 0) return false;

            // Engine 17 and newer require an "all" or "Server" target.
            if (RuleMeta.engineOf(meta) >= 17) {
                // For engine 17 or newer only a target of "all" or "Server", ignoring case,
                // passes: engine 17 with "SERVER" is valid, engine 17 with "phone" is not, and
                // engine 16 skips this check whatever its target.
                if (target == null) return false;
                if (target.isEmpty()) return false;
                if (target.equalsIgnoreCase("all")) return true;
                if (target.equalsIgnoreCase("Server")) return true;
                return false;
            }

            // Reached only for engines below 17, whose target is never examined.
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * True when the metadata is enabled and its engine is at most 17, so engine 17 itself counts;
     * a null meta or null engine throws inside the try and yields false.
     */
    public final boolean isLegacyEngine() {
        try {
            if (!(RuleMeta.enabledOf(getMeta()))) return false;
            if (!(RuleMeta.engineOf(getMeta()) <= 17)) return false;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns the stored pro flag, which stays null when the data omits it; only an exception,
     * such as from a null meta, turns into false.
     */
    public final Boolean getPro() {
        try {
            return RuleMeta.proOf(getMeta());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Same pattern as getPro: a missing gov flag comes back as null, and only an exception turns
     * into false.
     */
    public final Boolean getGov() {
        try {
            return RuleMeta.govOf(getMeta());
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Performs the matching of the rule against the app package
     * and this app's package name (selfPkg).
     */
    public AppMatch match(PackageRecord pkg, String selfPkg) {
        // Every failure path returns null, and any Throwable, for example from matchesValue, is
        // swallowed and also ends as no match.
        try {
            // Nothing to match against
            if (selfPkg == null || selfPkg.isEmpty()) return null;

            // Only handle the supported rules
            if (!this.isValid()) return null;

            // Do not report the untested rules.
            if (!tested) return null;

            // Every condition has to be satisfied
            if (this.conditionMeta.isAll()) {
                // In "all" mode every group must hold. A value is satisfied when matchesValue's
                // result equals its expected flag; an "any" group needs one satisfied value and
                // jumps to the next group, an "all" group fails the rule on its first unsatisfied
                // value. Example: [any: unsatisfied, satisfied] then [all: satisfied, satisfied]
                // gives a match; making one value of the all group unsatisfied returns null.
                groups:
                for (ValueGroup group : ConditionGroup.conditionsOf(this.conditionMeta)) {
                    for (ValueMatcher it : ValueGroup.valuesOf(group)) {
                        boolean match = HashUtils.matchesValue(it, this.strings, pkg, selfPkg);

                        // The expected flag is unboxed here; isValid has already required it to be
                        // non-null for every value.
                        if (match == it.getMatch()) {
                            // One matching value satisfies an "any" group.
                            if (group.isAny()) continue groups;
                        } else if (group.isAll()) return null; // The group cannot be satisfied.
                    }

                    // No value satisfied this "any" group,
                    // therefore this condition cannot be satisfied.
                    if (group.isAny()) return null;
                }

                // Reached only when no group returned null.
                return new AppMatch(this);
            }

            // Any condition is enough
            if (this.conditionMeta.isAny()) {
                // In "any" mode one satisfied group is enough: an "any" group succeeds on its
                // first satisfied value, an "all" group is abandoned on its first unsatisfied
                // value and succeeds once all of its values pass. Example: [all: satisfied,
                // unsatisfied] moves on, then [any: unsatisfied, satisfied] returns a match; if no
                // group succeeds, control falls through to return null.
                groups:
                for (ValueGroup group : ConditionGroup.conditionsOf(this.conditionMeta)) {
                    for (ValueMatcher it : ValueGroup.valuesOf(group)) {
                        boolean match = HashUtils.matchesValue(it, this.strings, pkg, selfPkg);

                        if (match == it.getMatch()) {
                            // One matching value satisfies an "any" group.
                            if (group.isAny()) return new AppMatch(this);
                        } else if (group.isAll()) continue groups; // Try the next group.
                    }

                    // All values from this "all" group matched,
                    // therefore this condition has been satisfied.
                    if (group.isAll()) return new AppMatch(this);
                }
            }
        } catch (Throwable ignored) {
        }

        // No match
        return null;
    }

    @Override
    public final boolean equals(Object object) {
        // Rules compare by getName(), so a subclass that overrides getName compares by that name;
        // any object that is not a Rule falls back to Object identity.
        if (object instanceof Rule)
            return this.getName().equals(((Rule) object).getName());

        return super.equals(object);
    }

    @Override
    public int hashCode() {
        // Hashes the same name that equals compares, keeping the two consistent; a null name
        // hashes to 0.
        return Objects.hashCode(getName());
    }

    public RuleMeta getMeta() {
        return meta;
    }

    public String getName() {
        return name;
    }

    public ThreatDescriptor[] getTags() {
        return tags;
    }

    public RiskLevel getType() {
        return type;
    }

    @Override
    public final String toString() {
        return getName();
    }

    // Metadata
    @SerializedName("name")
    private String name;
    @SerializedName("type")
    private RiskLevel type;
    @SerializedName("tags")
    private ThreatDescriptor[] tags;
    @SerializedName("meta")
    private RuleMeta meta;

    /**
     * Named strings passed whole into every matchesValue call; LinkedHashMap keeps their order
     * from the data.
     */
    @SerializedName("strings")
    private LinkedHashMap<String, String> strings;
    @SerializedName("condition_meta")
    public ConditionGroup conditionMeta;
    @SerializedName("validation")
    public ValidationInfo validation;

    /**
     * Defaults to false, so match reports nothing unless the data sets "tested" to true.
     */
    @SerializedName("tested")
    public boolean tested = false;

    /**
     * Intended target of the rule, "all" or "Server".
     */
    @SerializedName("target")
    private String target;

    /**
     * One test inside a ValueGroup: the matcher itself is handed to matchesValue, and match is the
     * expected result that counts as satisfying it.
     */
    public static final class ValueMatcher {
        @SerializedName("method")
        private String method;
        @SerializedName("modifier")
        private String modifier;
        @SerializedName("value")
        private String value;
        /**
         * Expected result of matching the value.
         */
        @SerializedName("match")
        private Boolean match;

        public Boolean getMatch() {
            return match;
        }

        public String getMethod() {
            return method;
        }

        public String getModifier() {
            // A missing modifier reads as an empty string, so callers never receive null.
            return modifier == null ? "" : modifier;
        }

        public String getValue() {
            return value;
        }

        /**
         * Requires a non-empty method and value and a present expected result;
         * ValueGroup.isSatisfied demands this of every value.
         */
        public boolean isValid() {
            if (method == null || method.isEmpty()) return false;
            if (value == null || value.isEmpty()) return false;
            return match != null;
        }

        /**
         * Replaces the value in place, so later match calls on the rule holding this matcher see
         * the new value.
         */
        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Threat tag made of an identifier, a risk level and display names keyed by locale code.
     */
    public static final class ThreatDescriptor {

        // Metadata
        /**
         * Language-independent identifier of the threat.
         */
        @SerializedName("id")
        private String id;
        @SerializedName("type")
        private RiskLevel type;

        // Localization
        @SerializedName("names")
        private HashMap<String, String> names;

        public ThreatDescriptor(String id, RiskLevel type) {
            // Starts with an empty map, so localize returns the id until names are added.
            this(id, type, new HashMap<>());
        }

        public ThreatDescriptor(
                String id,
                RiskLevel type,
                HashMap<String, String> description
        ) {
            this.id = id;
            this.type = type;
            this.names = description;
        }

        /**
         * Each factory call builds a fresh descriptor; the anonymous HashMap subclass fills the
         * names in its initializer block.
         */
        public static ThreatDescriptor createFakeApp() {
            return new ThreatDescriptor(
                    "FakeApp",
                    RiskLevel.MALWARE,
                    new HashMap<String, String>() {
                        {
                            put("en", "Fake App");
                            put("de", "Gefälschte App");
                            put("es", "Falsas apps");
                            put("fa", "برنامه جعلی");
                            put("hu", "Hamis app");
                            put("ru", "Поддельное приложение");
                            put("sk", "Falošná aplikácia");
                            put("sv", "Falsk app");
                            put("fr", "Fausse application");
                            put("ar", "تطبيق مزيف");
                        }
                    }
            );
        }

        public static ThreatDescriptor createMalware() {
            // Gets an empty names map, so localize always returns "Malware".
            return new ThreatDescriptor("Malware", RiskLevel.MALWARE);
        }

        /**
         * Has no "de" entry, so localize("de") falls back to the English "Malicious Content".
         */
        public static ThreatDescriptor createMaliciousContent() {
            return new ThreatDescriptor(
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

        public static ThreatDescriptor createUntrustedSource() {
            return new ThreatDescriptor(
                    "UntrustedSource",
                    RiskLevel.WARNING,
                    new HashMap<String, String>() {
                        {
                            put("en", "Untrusted Source");
                            put("de", "Nicht vertrauenswürdige Quelle");
                            put("es", "Fuentes desconfiables");
                            put("fa", "منبع غیرقابل اعتماد");
                            put("hu", "Nem megbízható forrás");
                            put("ru", "Ненадежный источник");
                            put("sk", "Nedôveryhodný zdroj");
                            put("sv", "Otillförlitlig källa");
                            put("fr", "Source non fiable");
                            put("ar", "مصدر غير موثوق به");
                        }
                    }
            );
        }

        public String getId() {
            return id;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) return true;
            if (object == null || ThreatDescriptor.class != object.getClass()) return false;
            var that = (ThreatDescriptor) object;
            // Equality uses the type's risk value and the id and ignores names; hashCode hashes
            // the same two values.
            return (type.risk() == that.type.risk()) && Objects.equals(this.id, that.id);
        }

        /**
         * Lookup order is the exact locale key, then "en", then the id; a null names map goes
         * straight to the id.
         */
        public String localize(String userLocale) {
            if (this.names != null) {
                if (this.names.containsKey(userLocale)) {
                    return this.names.get(userLocale);
                }

                if (this.names.containsKey("en")) {
                    return this.names.get("en");
                }
            }

            return this.id;
        }

        public HashMap<String, String> getNames() {
            // A null map yields a new empty map on each call, so anything put into it is not kept.
            return this.names == null ? new HashMap<>() : this.names;
        }

        public RiskLevel getType() {
            return this.type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type.risk(), id);
        }

        @Override
        public String toString() {
            return id;
        }
    }

    /**
     * Metadata for a rule: enabled, engine and the pro, gov and beta flags, plus descriptions
     * keyed by locale.
     */
    public static final class RuleMeta {
        // Metadata
        @SerializedName("enabled")
        private boolean enabled = true;
        @SerializedName("engine")
        private Integer engine = 17;
        @SerializedName("pro")
        private Boolean pro;
        @SerializedName("gov")
        private Boolean gov;
        @SerializedName("beta")
        private Boolean beta;

        // Localization
        @SerializedName("desc")
        private HashMap<String, String> description;

        /**
         * The chained assignments leave pro, gov and beta all false, while the field initializers
         * give enabled true and engine 17.
         */
        public RuleMeta(Descriptions descriptions) {
            this.enabled = true;
            this.pro = pro = false;
            this.gov = gov = pro;
            this.beta = beta = gov;
            this.description = descriptions;
        }

        public final HashMap<String, String> getDescriptions() {
            // Callers get an empty map rather than null when no descriptions were set.
            return this.description == null ? new HashMap<>() : this.description;
        }

        /**
         * @return [true] if an engine is set, [false] otherwise.
         */
        public final boolean hasEngine() {
            return engine != null;
        }

        /**
         * The static accessors read fields directly and throw NullPointerException for a null
         * argument, which Rule's callers catch; engineOf and the flag accessors may return null.
         */
        public static Integer engineOf(RuleMeta ruleMeta) {
            return ruleMeta.engine;
        }

        public static boolean enabledOf(RuleMeta ruleMeta) {
            return ruleMeta.enabled;
        }

        public static Boolean govOf(RuleMeta ruleMeta) {
            return ruleMeta.gov;
        }

        public static Boolean proOf(RuleMeta ruleMeta) {
            return ruleMeta.pro;
        }

        @Override
        public final String toString() {
            return "Meta{" +
                    "engine=" + engine +
                    ", pro=" + pro +
                    ", gov=" + gov +
                    ", beta=" + beta +
                    ", enabled=" + enabled +
                    ", desc=" + description +
                    '}';
        }
    }

    /**
     * isValid requires at least one negative entry here.
     */
    public static final class ValidationInfo {
        @SerializedName("negative")
        public String[] negatives;
    }

    /**
     * Top-level condition: matches selects, ignoring case, "all"/"and" or "any"/"or"; any other or
     * missing value is neither, so isSatisfied fails and the rule is invalid.
     */
    public static final class ConditionGroup {
        @SerializedName("conditions")
        private ValueGroup[] conditions;
        @SerializedName("matches")
        private String matches;

        public static ValueGroup[] conditionsOf(ConditionGroup conditionGroup) {
            return conditionGroup.conditions;
        }

        public boolean isAll() {
            if (matches == null) return false;
            return (matches.equalsIgnoreCase("all")) || (matches.equalsIgnoreCase("and"));
        }

        public boolean isAny() {
            if (matches == null) return false;
            return (matches.equalsIgnoreCase("any")) || (matches.equalsIgnoreCase("or"));
        }

        public boolean isSatisfied() {
            if (!(this.isAny() || this.isAll())) return false;
            // An empty or missing conditions array cannot be satisfied.
            if (this.conditions == null || conditions.length == 0) return false;
            for (ValueGroup value : conditions)
                if (!value.isSatisfied()) return false;
            return true;
        }
    }

    /**
     * Inner group with the same mode words as ConditionGroup, applied to its values.
     */
    public static final class ValueGroup {
        @SerializedName("matches")
        private String matchMode;
        @SerializedName("values")
        private ValueMatcher[] values;

        public static ValueMatcher[] valuesOf(ValueGroup valueGroup) {
            return valueGroup.values;
        }

        public boolean isAll() {
            if (matchMode == null) return false;
            return (matchMode.equalsIgnoreCase("all")) || (matchMode.equalsIgnoreCase("and"));
        }

        public boolean isAny() {
            if (matchMode == null) return false;
            return (matchMode.equalsIgnoreCase("any")) || (matchMode.equalsIgnoreCase("or"));
        }

        public boolean isSatisfied() {
            if (!(this.isAny() || this.isAll())) return false;
            // Every value must be valid, so one malformed matcher invalidates the whole rule.
            return this.values != null && values.length != 0
                    && Arrays.stream(values).allMatch(ValueMatcher::isValid);
        }
    }
}
