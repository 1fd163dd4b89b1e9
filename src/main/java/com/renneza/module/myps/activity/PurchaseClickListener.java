/*
 * Dialog button handler with two uses, chosen by type. Type 0 shows a processing dialog on the
 * delete screen and, 1500 ms later, runs DelayedAction type 1 to close that dialog and start the
 * given intent. Any other type looks for a free-trial subscription offer on a product and starts
 * the purchase with its offer token, or shows an error toast when none is found.
 */
package com.renneza.module.myps.activity;

import com.android.billingclient.api.ProductDetails;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.settings.SettingsInApp;

import java.util.Iterator;
import java.util.List;

import ui.common.UiUtils;
import ui.common.ProgressDialogBuilder;

public final class PurchaseClickListener implements DialogInterface.OnClickListener {
    public final int type;

    public final Object first;
    public final Object second;

    /**
     * The argument order differs from DelayedAction and ConfirmClickListener, because type sits
     * between the two objects.
     */
    public PurchaseClickListener(Object first, int type, Object second) {
        this.type = type;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.type != 0) {
            ProductDetails offer = (ProductDetails) this.second;
            int n = SettingsInApp.defaultCode;
            SettingsInApp inApp = (SettingsInApp) this.first;
            try {
                String basePlanId = "";
                List<ProductDetails.SubscriptionOfferDetails> phases = offer.getSubscriptionOfferDetails();
                label:
                if (phases != null) {
                    Iterator<ProductDetails.SubscriptionOfferDetails> it = phases.iterator();
                    while (it.hasNext()) {
                        ProductDetails.SubscriptionOfferDetails phase = it.next();
                        String str = phase.getOfferId();
                        // The id check comes first, so an offer with a null id is skipped even if
                        // its tags would match; the first match ends the search through the
                        // labeled break.
                        if (str != null && (str.equals("freetrial") || phase.getOfferTags().contains("freetrial"))) {
                            basePlanId = phase.getOfferToken();
                            break label;
                        }
                    }
                }
                if (!basePlanId.isEmpty()) {
                    inApp.launchPurchase(offer, basePlanId);
                    return;
                }
                UiUtils.ToastHelper.showToast(inApp, inApp.getString(R.string.hm_ERROR));
            } catch (Exception exc) {
                UiUtils.ToastHelper.showToast(inApp, inApp.getString(R.string.hm_ERROR));
            }
        } else {
            DeleteCallback callback = (DeleteCallback) this.first;
            MYPSDelete mYPSDelete = callback.activity;
            ProgressDialogBuilder dialog2 = new ProgressDialogBuilder(mYPSDelete);
            dialog2.setMessageText(mYPSDelete.getString(R.string.cancel_subscription_processing));
            dialog2.showDialog();
            // new Handler() binds to the calling thread's looper, so the delayed action runs on
            // the same UI thread as this click.
            new Handler().postDelayed(new DelayedAction(callback, dialog2, (Intent) this.second, 1), 1500);
        }
    }
}
