package app.watchlist;

import com.google.gson.annotations.SerializedName;
import app.scan2.Match;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用来保存匹配记录的类
 */
public final class MatchRecord {
    /**
     * 匹配记录
     */
    @SerializedName("match")
    private final Match match;
    /**
     * 是否被标记为白名单
     */
    @SerializedName("whitelisted")
    private boolean whitelisted = false;
    /**
     * 是否被加入到监控列表
     */
    @SerializedName("monitored")
    private boolean monitored = false;
    /**
     * 添加的时间，格式为yyyyMMddHHmmss
     */
    @SerializedName("addedTime")
    private final String addedTime;

    /**
     * 初始化构造函数
     *
     * @param match 匹配记录
     */
    public MatchRecord(Match match) {
        super();
        this.match = match;
        // Stamped once at construction as 14 digits, year down to second, in the device's default
        // time zone; it never changes afterwards.
        this.addedTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }

    /**
     * 获取可以显示的匹配到的名称
     *
     * @return 可以显示的名称
     */
    public final String getDisplayName() {
        // hasAppMatch picks the source: an app match shows its package name, otherwise the file
        // match's path is shown.
        if (this.match.hasAppMatch()) {
            return this.match.getAppMatch().getPackageName();
        } else {
            return this.match.getFileMatch().getFilePath();
        }
    }

    /**
     * 获取匹配记录对象
     *
     * @return 匹配记录对象
     */
    public final Match getMatch() {
        return this.match;
    }

    /**
     * 是否加入了监控列表
     *
     * @return true如果有加入监控列表
     */
    public final boolean isMonitored() {
        return this.monitored;
    }

    /**
     * 是否加入白名单
     *
     * @return true如果加入白名单中
     */
    public final boolean isWhitelisted() {
        return this.whitelisted;
    }

    /**
     * 将匹配的对象设定为是否监控
     *
     * @param monitored 是否要被监控，true代表被监控
     */
    public final void setMonitored(boolean monitored) {
        this.monitored = monitored;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof MatchRecord) {
            // Only the display name counts, so the flags and added time are ignored, and an app
            // match can equal a file match whose path equals that package name.
            return this.getDisplayName().equals(((MatchRecord) o).getDisplayName());
        }
        return super.equals(o);
    }

    @Override
    public final int hashCode() {
        return this.getDisplayName().hashCode();
    }

    /**
     * 将匹配的对象设定为白名单
     *
     * @param whitelisted 是否要设定为白名单，true代表是
     */
    public final void setWhitelisted(boolean whitelisted) {
        this.whitelisted = whitelisted;
    }

    @Override
    public final String toString() {
        // Uses the match key rather than the display name, so this text can differ from
        // getDisplayName.
        return this.match.getMatchKey() + "(" + whitelisted + "," + monitored + ")";
    }
}
