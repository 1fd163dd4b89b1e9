/*
 * Builds a card for one upgrade tier, choosing the title, description and card colour from
 * version. Pro gets the Professional text and green card. Any other value, including null, gets
 * the Government text and red card. The caller sets the public version field before the view is
 * created, since it is read only in onCreateView.
 */
package com.renneza.quatavo.utility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import billing.BillingActivity;

import com.renneza.quatavo.R;

public class FragmentUpgradeVersion extends Fragment {
    public BillingActivity.PlanTier version;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters declared on the layout's root are
        // not resolved against a container.
        View view = inflater.inflate(R.layout.item_upgrade_version, null);
        ((TextView) view.findViewById(R.id.version)).setText(version == BillingActivity.PlanTier.Pro ? "Professional" : "Government");
        ((TextView) view.findViewById(R.id.description)).setText(version == BillingActivity.PlanTier.Pro ? R.string.upgrade_description_tier_pro : R.string.upgrade_description_tier_gov);

        CardView card = view.findViewById(R.id.card);
        card.setCardBackgroundColor(ContextCompat.getColor(
                requireContext(),
                version == BillingActivity.PlanTier.Pro ? R.color.main_green : R.color.main_red));
        return view;
    }
}
