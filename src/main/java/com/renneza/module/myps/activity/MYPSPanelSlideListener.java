/*
 * Resets the main screen's details panel when it collapses. Every child of detailsContainer and
 * the contentLicenses view are hidden, undoing what MYPSClickListener shows before expanding the
 * panel. Slide offsets and other states are ignored.
 */
package com.renneza.module.myps.activity;

import android.view.View;

import com.renneza.quatavo.android.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MYPSPanelSlideListener implements SlidingUpPanelLayout.PanelSlideListener {

    public final MYPSMain main;

    public MYPSPanelSlideListener(MYPSMain main) {
        this.main = main;
    }

    @Override
    public void onPanelSlide(View view, float v) {
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            for (int i = 0; i < main.detailsContainer.getChildCount(); i++)
                main.detailsContainer.getChildAt(i).setVisibility(View.GONE);
            main.findViewById(R.id.contentLicenses).setVisibility(View.GONE);
        }
    }
}
