package licensing;

import android.content.Context;

import billing.AppPreferences;
import billing.BillingActivity;

/** The licence state the jobs check: the paid plan that billing stores. */
public final class LicenseHelper {
    private LicenseHelper() {
    }

    public static boolean isPremium(Context context) {
        return BillingActivity.isPaid(context);
    }

    /**
     * Revokes the stored plan when premium is false. A plan is only granted by billing, so true
     * changes nothing here.
     */
    public static void setPremium(Context context, boolean premium, Object source) {
        if (!premium) {
            new AppPreferences(context).putObject(BillingActivity.SubscriptionType.None, "subscription");
        }
    }
}
