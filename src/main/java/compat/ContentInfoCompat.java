/*
 * Static helpers that each forward one call, field read or type check to an Android framework
 * object and return its result unchanged; they share no state and can be called in any order.
 */
package compat;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.job.JobInfo;
import android.content.ClipData;
import android.content.res.Configuration;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

public final class ContentInfoCompat {
    public static int getFontWeightAdjustment(Configuration configuration) {
        return configuration.fontWeightAdjustment;
    }

    public static ClipData getClip(ContentInfo contentInfo) {
        return contentInfo.getClip();
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clipData, int i) {
        return new ContentInfo.Builder(clipData, i);
    }

    public static RoundedCorner getRoundedCorner(WindowInsets windowInsets) {
        // Index 0 is the top-left corner position, and the result can be null when the display
        // reports no rounded corner there.
        return windowInsets.getRoundedCorner(0);
    }

    public static void markExpedited(JobInfo.Builder builder) {
        builder.setExpedited(true);
    }

    public static boolean isForegroundStartNotAllowed(Throwable th) {
        return th instanceof ForegroundServiceStartNotAllowedException;
    }
}
