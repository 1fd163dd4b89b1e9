/*
 * Routes a click by the kind number given at construction. Each case casts target to the type it
 * expects, so a wrong pairing of kind and target throws a ClassCastException only when the view is
 * clicked. A kind outside 2 to 6 falls through the switch and the click does nothing.
 */
package app.textfield;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.dialog.CustomDialogBuilder;

import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.LogoutCallback;
import com.renneza.module.myps.activity.MYPSLogin;
import com.renneza.module.myps.activity.MYPSMain;
import com.renneza.module.myps.activity.MYPSPagerAdapter;
import com.renneza.module.myps.activity.MYPSRegister;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityFilteredApps;
import com.renneza.quatavo.activity.settings.SettingsInApp;
import com.renneza.quatavo.utility.adapter.LocaleAdapter;

import localization.LocaleHelper;

import ui.common.ProgressDialogBuilder;

/**
 * Click handler picked by kind; target must be the type its case casts to.
 * 2: MYPSLogin's register button opens the registration for a result.
 * 3: MYPSMain's buy / renew button opens the purchase screen.
 * 4: the licence tab's refresh button reloads the licences.
 * 5: the account settings tab's logout signs out and returns to the login.
 * 6: the whitelist manager's panel search shows its field; typing filters the installed apps.
 */
public final class SearchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public SearchClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2: {
                MYPSLogin login = (MYPSLogin) target;
                // Registration starts through the login screen's launcher rather than
                // startActivity, so its result comes back to that launcher's callback.
                login.loginLauncher.launch(new Intent(login, MYPSRegister.class));
                break;
            }
            case 3: {
                MYPSMain main = (MYPSMain) target;
                main.startActivityWithAnimation(new Intent(main, SettingsInApp.class));
                break;
            }
            case 4:
                ((MYPSPagerAdapter.Licenses) target).loadLicenses();
                break;
            case 5: {
                // The logout needs the hosting MYPSMain, taken from the settings tab, for its
                // dialog, strings and account manager.
                MYPSMain main = ((MYPSPagerAdapter.Settings) target).mainActivity;
                ProgressDialogBuilder progress = new ProgressDialogBuilder(main);
                progress.setMessageText(main.getString(R.string.title_please_wait_dots));
                // The wait dialog is shown before the logout starts, and it is handed to the inner
                // LogoutCallback along with the main screen.
                progress.showDialog();
                LicenseManager manager = main.getAccountManager();
                // This LogoutCallback is fully qualified because its simple name clashes with the
                // imported com.renneza.module.myps.LogoutCallback.
                new LogoutCallback(manager, new com.renneza.module.myps.activity.LogoutCallback(main, null, false, progress))
                        .completeLogout();
                break;
            }
            case 6: {
                final ActivityFilteredApps activity = (ActivityFilteredApps) target;
                EditText field = activity.findViewById(R.id.search_field);
                // The tag marks a field that already has its watcher, so repeated clicks add only
                // one TextWatcher. Without it, each click would add another listener, and every
                // keystroke would filter once per click.
                if (field.getTag() == null) {
                    field.setTag(Boolean.TRUE);
                    field.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Each change filters the installed-apps adapter with the whole
                            // current text. Until that adapter exists, typing filters nothing.
                            if (activity.installedAdapter != null) activity.installedAdapter.getFilter().filter(s);
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    });
                }
                // The field is shown and focused on every click, including when its watcher was
                // already attached.
                field.setVisibility(View.VISIBLE);
                field.requestFocus();
                break;
            }
        }
    }
}
