/*
 * Turns a tap on one of the home screen's action views into an action chosen by the integer type
 * fixed at construction. Types 1, 3 and 4 show an information dialog about a scan mode. Type 0
 * opens ActivitySecurity and type 2 collapses the bottom panel. Type 5 depends on the panel state,
 * the pager page and the main button's mode. Any other value opens Settings.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import app.dialog.CustomDialogBuilder;
import app.util.AndroidUtils;
import com.renneza.quatavo.activity.ActivitySecurity;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.utility.view.MainButton;
import com.renneza.quatavo.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class HomeActionClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick, and it cannot change after construction.
     */
    public final int type;
    public final Home home;

    public HomeActionClickListener(Home home, int type) {
        this.type = type;
        this.home = home;
    }

    @Override
    public void onClick(View view) {
        Home home = this.home;
        switch (type) {
            // Cases 1, 3 and 4 differ only in their title and message resources. Each has a single
            // OK button, added with no listener.
            case 1: {
                CustomDialogBuilder dialog = new CustomDialogBuilder(home);
                dialog.showTitle(R.string.scan_custom_title);
                dialog.showMessageText(home.getString(R.string.scan_custom_desc));
                dialog.addNegativeButton(android.R.string.ok, null);
                dialog.showDialog();
                break;
            }
            case 3: {
                CustomDialogBuilder dialog = new CustomDialogBuilder(home);
                dialog.showTitle(R.string.scan_smart_title);
                dialog.showMessageText(home.getString(R.string.scan_smart_desc));
                dialog.addNegativeButton(android.R.string.ok, null);
                dialog.showDialog();
                break;
            }
            case 4: {
                CustomDialogBuilder dialog = new CustomDialogBuilder(home);
                dialog.showTitle(R.string.scan_complete_title);
                dialog.showMessageText(home.getString(R.string.scan_complete_desc));
                dialog.addNegativeButton(android.R.string.ok, null);
                dialog.showDialog();
                break;
            }
            // Type 0 goes through the activity's startActivityWithTransition, not a plain
            // startActivity.
            case 0: {
                home.startActivityWithTransition(new Intent(home, ActivitySecurity.class));
                break;
            }
            // The default sits among the cases, but every case ends in break, so nothing falls
            // through. Values without a case, such as 6 or -1, land here.
            default: {
                home.startActivityWithTransition(new Intent(home, Settings.class));
                break;
            }
            case 2: {
                home.bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                break;
            }
            case 5: {
                // When the panel is not expanded, type 5 does nothing. It also does nothing on
                // pager pages other than 0 and 1.
                if (home.isPanelExpanded()) {
                    if (home.pager.getCurrentItem() == 0) {
                        // On page 0 the Green mode shares the app, and any other mode advances the
                        // app fragment's adapter.
                        if (home.mainActionButton.getMode() == MainButton.Mode.Green) {
                            AndroidUtils.shareApp(home);
                        } else {
                            // Any Throwable from this chain is swallowed, including a null
                            // fragment or adapter, so the tap then simply has no effect.
                            try {
                                home.appFragment.getAdapter().showNext();
                            } catch (Throwable ignore) {
                            }
                        }
                    } else if (home.pager.getCurrentItem() == 1) {
                        if (home.mainActionButton.getMode() == MainButton.Mode.Green) {
                            AndroidUtils.shareApp(home);
                        } else {
                            // On page 1 a non-Green mode asks for confirmation before removing all
                            // files. Cancel only dismisses the dialog.
                            CustomDialogBuilder dialog = new CustomDialogBuilder(home);
                            dialog.showTitleText(home.getString(R.string.warning));
                            dialog.showMessageText(home.getString(R.string.panel_remove_all_files_text));
                            dialog.addDismissButton(android.R.string.cancel);
                            // The destructive choice is handed to HomeDialogClickListener kind 0,
                            // so the removal itself happens only when that button is pressed.
                            dialog.addNegativeButton(R.string.remove_all, new HomeDialogClickListener(home, 0));
                            dialog.showDialog();
                        }
                    }
                }
                break;
            }
        }
    }
}
