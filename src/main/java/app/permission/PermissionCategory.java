/*
 * Each constant carries a numeric id and a string resource for its name. All categories return one
 * shared drawable as their icon.
 */
package app.permission;

import com.renneza.quatavo.R;

/**
 * Group of permissions shown as one category. The enum name is the key that
 * PermissionHelper.getPermissionDescription matches.
 */
public enum PermissionCategory {
    /**
     * Ids 0 to 18 follow declaration order, so each id equals ordinal(). A constant added
     * elsewhere than the end shifts ordinals but not the stored ids.
     */
    ACTIVITY(0, R.string.perm_name_activity),
    LOCATION(1, R.string.perm_name_location),
    CONTACT(2, R.string.perm_name_contact),
    PHONE(3, R.string.perm_name_phone),
    CALLLOGS(4, R.string.perm_name_calllogs),
    MESSAGES(5, R.string.perm_name_messages),
    CAMERA(6, R.string.perm_name_camera),
    MICROPHONE(7, R.string.perm_name_microphone),
    AUDIO(8, R.string.perm_name_audio),
    STORAGE(9, R.string.perm_name_storage),
    CALENDAR(10, R.string.perm_name_calendar),
    CONNECTIVITY(11, R.string.perm_name_connectivity),
    INTERNET(12, R.string.perm_name_internet),
    APPS(13, R.string.perm_name_apps),
    OTHER(14, R.string.perm_name_other),
    ADMIN(15, R.string.perm_name_admin),
    READ_NOTIFICATIONS(16, R.string.perm_name_read_notifications),
    ACCESSIBILITY(17, R.string.perm_name_accessibility),
    IGNORE_BATTERY(18, R.string.perm_name_ignore_battery);

    private final int id;
    /**
     * Holds a string resource id, not text; resolve it with getString.
     */
    private final int readableName;

    PermissionCategory(int id, int readableName) {
        this.id = id;
        this.readableName = readableName;
    }

    public int getId() {
        return id;
    }

    /** Drawable resource of the category. */
    public int getIcon() {
        // Returns the same drawable for every category, whatever the constant.
        return R.drawable.ic_permission_category;
    }

    /** String resource of the category's name. */
    public int getReadableName() {
        return readableName;
    }
}
