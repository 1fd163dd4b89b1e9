/*
 * Flags a non-system package whose recorded installer is not in the given trusted list. Name,
 * type, tags and meta are fixed overrides rather than deserialized fields, and match never
 * consults isValid or a condition tree.
 */
package scan.rules;

import app.manifest.PackageRecord;
import app.scan.ThreatScanner.Descriptions;
import app.scan.ThreatScanner.RiskLevel;
import app.scan2.AppMatch;

import java.util.ArrayList;

public final class UntrustedSourceRule extends Rule {
    public UntrustedSourceRule(
            ArrayList<String> trustedSources,
            Descriptions descriptions
    ) {
        this.trustedSources = trustedSources;
        this.descriptions = descriptions;
    }

    private final ArrayList<String> trustedSources;
    private final Descriptions descriptions;

    @Override
    public String   getName() { return "Android.UntrustedSources"; }
    @Override
    public RiskLevel getType() { return RiskLevel.WARNING; }

    /**
     * The selfPkg argument is not used by this rule.
     */
    @Override
    public AppMatch match(PackageRecord pkg, String selfPkg) {
        // System packages and those under either listed package-name prefix are exempt.
        if (pkg.isSystem) return null;
        String packageName = pkg.getPackageName();

        if (packageName.startsWith("com.renneza")) return null;
        if (packageName.startsWith("com.projectstar")) return null;

        // A null installer gives no finding, as does any installer contained in trustedSources.
        return pkg.getInstallerPackage() == null || trustedSources.contains(pkg.getInstallerPackage()) ? null
                : new AppMatch(this);
    }

    @Override
    public ThreatDescriptor[] getTags() {
        // Each call builds a new array and a new descriptor.
        return new ThreatDescriptor[]{ThreatDescriptor.createUntrustedSource()};
    }

    @Override
    public RuleMeta getMeta() {
        return new RuleMeta(descriptions);
    }
}
