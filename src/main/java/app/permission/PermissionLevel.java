package app.permission;

import com.renneza.quatavo.R;

/**
 * Risk of a permission, ordered by getLevel(): NO &lt; LOW &lt; MEDIUM &lt; HIGH. EMPTY (-1) marks an
 * item whose level is unknown.
 */
public enum PermissionLevel {
    EMPTY(-1, R.color.package_none),
    NO(0, R.color.package_none),
    LOW(1, R.color.package_low),
    MEDIUM(2, R.color.package_medium),
    HIGH(3, R.color.package_high);

    private final int level;
    private final int color;

    PermissionLevel(int level, int color) {
        this.level = level;
        this.color = color;
    }

    public int getLevel() {
        return level;
    }

    /** Colour resource of this level. */
    public int getColor() {
        return color;
    }
}
