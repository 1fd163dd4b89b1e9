/*
 * Updates the upgrade screen's product rows and badges for the plan page at a given position.
 * bindItem reads the tier of the FragmentUpgradeVersion at that position, sets the icon column
 * alphas from it unless the screen is in manage mode, and shows the badge matching the tier. With
 * two pages it also shows the trial hint only on the first, based on the tag PurchaseRefreshTask
 * stores on the trial view.
 */
package app.settings.listeners;

import android.view.View;
import android.widget.LinearLayout;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.utility.FragmentUpgradeVersion;
import com.renneza.quatavo.utility.adapter.SimplePageChangeListener;
import com.renneza.quatavo.utility.adapter.TitledFragmentAdapter;

import billing.BillingActivity.PlanTier;

public final class ProductItemBinder extends SimplePageChangeListener {
    public final SettingsInApp settingsActivity;
    public final TitledFragmentAdapter adapter;
    public final LinearLayout container;

    public ProductItemBinder(SettingsInApp settingsActivity, TitledFragmentAdapter adapter) {
        this.settingsActivity = settingsActivity;
        this.adapter = adapter;
        // Looked up once at construction, so the products container must already be in the
        // activity's layout when this binder is built.
        this.container = settingsActivity.findViewById(R.id.products);
    }

    @Override
    public void bindItem(int position) {
        // An IndexOutOfBoundsException anywhere in the pass abandons the rest of the update
        // silently, leaving the remaining views as they were.
        try {
            PlanTier selectedTier = ((FragmentUpgradeVersion) adapter.getItem(position)).version;
            for (int i = 0; i < container.getChildCount(); i++) {
                LinearLayout row = (LinearLayout) container.getChildAt(i);
                LinearLayout icons = (LinearLayout) row.getChildAt(0);
                // Highlight the feature columns included in the selected tier
                if (!settingsActivity.manageMode) {
                    icons.getChildAt(1).setAlpha(1f);
                    // Example: Pro gives alphas 1, 1, 0.3 for columns 1 to 3; Gov gives 1, 0.3, 1;
                    // any other tier gives 1, 0.3, 0.3.
                    icons.getChildAt(2).setAlpha(selectedTier == PlanTier.Pro ? 1f : 0.3f);
                    icons.getChildAt(3).setAlpha(selectedTier == PlanTier.Gov ? 1f : 0.3f);
                }
                if (settingsActivity.subscriptionInfoHidden) {
                    settingsActivity.findViewById(R.id.achievement_pro2gov).setVisibility(View.GONE);
                    settingsActivity.findViewById(R.id.achievement_gov).setVisibility(View.GONE);
                    settingsActivity.findViewById(R.id.achievement_pro).setVisibility(View.GONE);
                } else {
                    settingsActivity.findViewById(R.id.achievement_pro2gov).setVisibility(selectedTier == PlanTier.Pro ? View.VISIBLE : View.GONE);
                    settingsActivity.findViewById(R.id.achievement_gov).setVisibility(selectedTier == PlanTier.Gov ? View.VISIBLE : View.GONE);
                }
                // With two pages the trial hint is only shown on the first one
                try {
                    if (adapter.fragments.size() == 2) {
                        // The tag is the Boolean set by PurchaseRefreshTask; if it has not been
                        // set yet, unboxing null throws and the catch below leaves the trial view
                        // unchanged.
                        boolean trialAvailable = (boolean) settingsActivity.findViewById(R.id.trial).getTag();
                        settingsActivity.findViewById(R.id.trial).setVisibility(trialAvailable && position == 0 ? View.VISIBLE : View.GONE);
                    }
                } catch (Exception ignore) {
                }
            }
        } catch (IndexOutOfBoundsException ignore) {
        }
    }
}
