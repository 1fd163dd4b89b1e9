/*
 * One click listener serves several screens, and the constructor used decides its behaviour. A
 * license row opens an activation confirmation, and a product group shows its licenses in the main
 * screen's sliding panel. The main screen launches MYPSActivate for a result, and the reset screen
 * sends a password reset request. Each constructor fixes kind and pairs target and data with
 * matching types, which keeps the casts in onClick valid.
 */
package com.renneza.module.myps.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.activity.result.ActivityResultLauncher;

import com.renneza.quatavo.android.R;
import com.renneza.module.myps.LicenseManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import models.License;
import ui.AlertDialogBuilder;
import ui.ProgressDialog;

public final class MYPSClickListener implements View.OnClickListener {

    /**
     * 0 is license, 1 product group, 2 activate launch and 3 password reset; onClick treats any
     * value other than 0 to 2 as 3.
     */
    public final int kind;
    public final Object target, data;

    public MYPSClickListener(LicenseAdapter target, License data) {
        this.target = target;
        this.data = data;
        this.kind = 0;
    }

    public MYPSClickListener(ProductGroupAdapter target, ArrayList<License> data) {
        this.target = target;
        this.data = data;
        this.kind = 1;
    }

    public MYPSClickListener(MYPSMain target, ActivityResultLauncher<Intent> data) {
        this.target = target;
        this.data = data;
        this.kind = 2;
    }

    public MYPSClickListener(MYPSReset target, EditText data) {
        this.target = target;
        this.data = data;
        this.kind = 3;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                LicenseAdapter licenseAdapter = (LicenseAdapter) target;
                License license = (License) data;

                final AlertDialogBuilder builder = new AlertDialogBuilder(licenseAdapter.context);
                builder.setTitle(licenseAdapter.context.getString(R.string.myps_app_activation));
                builder.setMessage(String.format(licenseAdapter.context.getString(R.string.myps_app_activation_message), license.getKey()));
                builder.setNegativeButton(android.R.string.cancel, null);
                // Only the positive button goes on, through ActivateConfirmListener, which hands
                // the same license's key to MYPSActivate.activate.
                builder.setPositiveButton(R.string.myps_confirm, new ActivateConfirmListener(licenseAdapter, license));

                builder.show();
                break;
            case 1:
                ProductGroupAdapter productGroupAdapter = (ProductGroupAdapter) target;
                ArrayList<License> licenseList = (ArrayList<License>) data;

                // With no listener attached the click does nothing; otherwise the listener must be
                // an MYPSMain or the cast fails.
                if (productGroupAdapter.listener != null) {
                    MYPSMain listener = (MYPSMain) productGroupAdapter.listener;
                    listener.title.setText(listener.getString(R.string.myps_license_details));
                    listener.licensesList.setAdapter(new LicenseGroupAdapter(listener, licenseList, listener));
                    listener.findViewById(R.id.contentLicenses).setVisibility(View.VISIBLE);
                    // Expanding the panel reveals the list; MYPSPanelSlideListener hides
                    // contentLicenses again once the panel collapses.
                    listener.slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                }
                break;
            case 2:
                MYPSMain mypsMain = (MYPSMain) target;
                ActivityResultLauncher<Intent> resultLauncher = (ActivityResultLauncher<Intent>) data;

                // The result goes to the callback this launcher was registered with; the
                // transition call comes after the launch so it applies to the new screen.
                resultLauncher.launch(new Intent(mypsMain, MYPSActivate.class), null);
                mypsMain.overridePendingTransition(R.anim.activity_transition_open_in, R.anim.activity_transition_open_out);
                break;
            default:
                MYPSReset reset = (MYPSReset) target;
                EditText email = (EditText) data;

                String emailStr = email.getText().toString().trim();
                // Whitespace-only input trims to empty and is rejected here, before any dialog or
                // request.
                if (emailStr.isEmpty()) {
                    email.setError(reset.getString(R.string.myps_error_email));
                    return;
                }

                // The progress dialog is shown before the request starts and is passed to
                // PasswordResetCallback along with the activity.
                ProgressDialog progressDialog = new ProgressDialog(reset);
                progressDialog.setMessage(reset.getString(R.string.myps_pass_sending));
                progressDialog.show();

                LicenseManager licenseManager = new LicenseManager(reset);
                PasswordResetCallback passwordResetCallback = new PasswordResetCallback(reset, progressDialog);
                licenseManager.requestPasswordReset(emailStr, passwordResetCallback);
                break;
        }
    }
}
