/*
 * Holds one app match together with whitelist and monitor flags, and exposes them only through
 * getters. Equality, hashing and the text form all rest on the match's package name.
 */
package app.watchlist;

import app.json.JsonKey;
import app.scan2.AppMatch;

/**
 * 用来保存匹配记录的类
 */
public final class WatchedMatch {
    /**
     * 匹配记录
     */
    @JsonKey("match")
    private AppMatch match;
    /**
     * 是否被标记为白名单
     */
    @JsonKey("whitelisted")
    private boolean whitelisted;
    /**
     * 是否被加入到监控列表
     */
    @JsonKey("monitored")
    private boolean monitored;

    /**
     * 获取匹配记录对象
     *
     * @return 匹配记录对象
     */
    public final AppMatch getMatch() {
        return match;
    }

    /**
     * 获取可以显示的匹配到的名称
     *
     * @return 可以显示的匹配到的名称
     */
    public final String getMatchName() {
        return match.getPackageName();
    }

    /**
     * 是否加入了监控列表
     *
     * @return true如果有加入监控列表
     */
    public final boolean isMonitored() {
        return monitored;
    }

    /**
     * 是否加入白名单
     *
     * @return true如果加入白名单中
     */
    public final boolean isWhitelisted() {
        return whitelisted;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof WatchedMatch) {
            // Two entries with the same package name are equal whatever their flags, so a hash set
            // keeps only one of them.
            return this.match.getPackageName().equals(((WatchedMatch) obj).match.getPackageName());
        }
        return super.equals(obj);
    }

    @Override
    public final int hashCode() {
        // Consistent with equals: based on the package name only.
        if (match == null || match.getPackageName() == null) {
            // A missing match or a missing package name hashes to 0 instead of throwing.
            return 0;
        }
        return match.getPackageName().hashCode();
    }

    @Override
    public final String toString() {
        // Yields text such as "pkg.name(true,false)" for a whitelisted, unmonitored entry.
        return this.match.getPackageName() + "(" + whitelisted + "," + monitored + ")";
    }

}
