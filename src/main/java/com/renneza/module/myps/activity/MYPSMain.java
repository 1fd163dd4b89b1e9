/*
 * Shows the signed-in account screen: a license card at the top filled from the session's
 * activation, and two tabbed pages for products and settings below it. onCreate binds the card
 * views and fills them once with refreshLicense(true). It then builds the pager from the Licenses
 * and Settings fragments, giving each a back-reference to this activity. onResume shows the
 * account email and asks the LicenseManager to refetch user details through LicenseCallback.
 * refreshLicense reads the current activation on each call and sets labels, visibility and the
 * expiry color from it.
 */
package com.renneza.module.myps.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.renneza.module.myps.LicenseManager;
import com.renneza.module.myps.R;
import com.renneza.module.myps.utils.CustomViewPager;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import androidx.core.content.ContextCompat;
import app.textfield.ClickHandler;
import app.textfield.SearchClickListener;
import model.AccountInfo;
import ui.common.ProtectDialogBuilder;
import ui.common.UiUtils;

public class MYPSMain extends BaseActivity {
	public static final int DEFAULT_INT = 0;

	/**
	 * Set in onCreate and also created lazily by getAccountManager, so code that may run before
	 * onCreate should use the getter.
	 */
	public LicenseManager accountManager;

	// Account
	public TextView userEmail;
	public TextView statusTitle, licenseName, licenseKey, expiryDate, renewLabel, actionLabel;
	public LinearLayout licenseLayout, renewLayout, upgradeLayout, footerLayout;

	public MYPSPagerAdapter.Licenses licensesPage;
	public MYPSPagerAdapter.Settings settingsPage;

	/**
	 * Creates the manager on first use if onCreate hasn't done so yet; after that it always
	 * returns the same instance.
	 */
	public final LicenseManager getAccountManager() {
		if (accountManager == null) {
			accountManager = new LicenseManager(this);
		}
		return accountManager;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypsmain);
		UiUtils.ToolbarHelper.setToolbarTitle(this, "MY.EXAMPLE");

		accountManager = new LicenseManager(this);
		userEmail = findViewById(R.id.email);

		// License
		statusTitle = findViewById(R.id.licenseStatusTitle);
		licenseName = findViewById(R.id.license_name);
		licenseKey = findViewById(R.id.licenseKey);
		expiryDate = findViewById(R.id.date);
		licenseLayout = findViewById(R.id.licenseUpgradeLayout);
		// Stays hidden until refreshLicense finds an activation that hasn't expired.
		licenseLayout.setVisibility(View.GONE);
		renewLayout = findViewById(R.id.renew);
		renewLabel = findViewById(R.id.renewLabel);
		upgradeLayout = findViewById(R.id.upgrade);
		actionLabel = findViewById(R.id.upgradeLabel);
		footerLayout = findViewById(R.id.upgradeSpace);
		// Stays hidden on the first fill when there is no license, because refreshLicense(true)
		// leaves the no-license views untouched.
		footerLayout.setVisibility(View.GONE);

		renewLayout.setOnClickListener(new SearchClickListener(3, this));
		upgradeLayout.setOnClickListener(new ClickHandler(9, this));
		// Passing true means a missing or expired license keeps the hidden initial layout, instead
		// of switching to the buy-license state.
		refreshLicense(true);

		// Data
		licensesPage = new MYPSPagerAdapter.Licenses();
		settingsPage = new MYPSPagerAdapter.Settings();

		// The pages reach the LicenseManager through this reference (Licenses.loadLicenses calls
		// getAccountManager on it), so it must be set before they load.
		licensesPage.mainActivity = this;
		settingsPage.mainActivity = this;

		MYPSPagerAdapter pagerAdapter = new MYPSPagerAdapter(getSupportFragmentManager());

		pagerAdapter.fragments.add(licensesPage);
		pagerAdapter.titles.add(getString(R.string.my_products));
		pagerAdapter.fragments.add(settingsPage);
		pagerAdapter.titles.add(getString(R.string.settings));

		CustomViewPager viewPager = findViewById(R.id.pager);
		viewPager.setPagingEnabled(true);
		viewPager.setAdapter(pagerAdapter);
		// An offscreen limit equal to the page count keeps both pages alive, so switching tabs
		// doesn't rebuild their views.
		viewPager.setOffscreenPageLimit(pagerAdapter.fragments.size());
		viewPager.setCurrentItem(0);

		SmartTabLayout viewPagerTab = findViewById(R.id.tabs);
		viewPagerTab.setViewPager(viewPager);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_myps_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_edit) {
			// The same flag picks the message text and is passed to RestartClickListener, so the
			// dialog text and the restart action agree.
			final boolean excluded = LicenseManager.isEnabled(this);

			new ProtectDialogBuilder(this)
					.setHeaderText(getString(R.string.app_info))
					.setMessageText(getString(
							excluded ? R.string.apps_info_enable : R.string.apps_info_disable))
					.setDismissButton(android.R.string.cancel)
					.setActionButton(R.string.restart, new RestartClickListener(this, excluded))
					.showDialog();
		}

		// Every item, menu_edit included, still falls through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onResume() {
		super.onResume();
		try {
			// A null session or details throws NullPointerException, and the unknown label is
			// shown instead.
			userEmail.setText(String.format(getString(R.string.my_ps_account), accountManager.session.getDetails().getEmail()));
		} catch (NullPointerException ex) {
			userEmail.setText(getString(R.string.unknown));
		}

		// Refetches on every resume, and LicenseCallback receives the result for this activity.
		getAccountManager().fetchUserDetails(true, new LicenseCallback(this));
	}

	/**
	 * With preventDefault true, a missing or expired license changes no views; with false, it
	 * switches the card to the buy-license state. A valid license always fills the name, key,
	 * title, actions and expiry date.
	 */
	public final void refreshLicense(boolean preventDefault) {
		AccountInfo currentLicense;
		try {
			currentLicense = getAccountManager().session.getActivation();
		} catch (NullPointerException ex) {
			currentLicense = null;
		}

		// Having no activation, or one whose hasExpired() is true, counts as the no-license case.
		if (currentLicense == null || currentLicense.hasExpired()) {
			if (!preventDefault) {
				upgradeLayout.setVisibility(View.GONE);
				renewLabel.setText(getString(R.string.buy_license));
				footerLayout.setVisibility(View.VISIBLE);
				statusTitle.setText(getString(R.string.license));
				licenseLayout.setVisibility(View.GONE);
			}
		} else {
			licenseName.setText(currentLicense.getName());
			((View) licenseName.getParent()).setVisibility(currentLicense.getName() == null || currentLicense.isSubscription() ?
					View.GONE : View.VISIBLE);
			licenseKey.setText(currentLicense.getKey());
			((View) licenseKey.getParent()).setVisibility(currentLicense.isSubscription() ? View.GONE : View.VISIBLE);
			statusTitle.setText(getString(currentLicense.isSubscription() ? R.string.subscription : R.string.license));
			licenseLayout.setVisibility(View.VISIBLE);

			actionLabel.setText(getString(currentLicense.isSubscription() ? R.string.crossplatform :
					R.string.upgrade_your_license));
			// Stores the subscription flag on the upgrade view as a Boolean tag.
			upgradeLayout.setTag(currentLicense.isSubscription());
			upgradeLayout.setVisibility(View.VISIBLE);
			renewLabel.setText(getString(currentLicense.isSubscription() ? R.string.cancel_subscription : R.string.renew_license));
			renewLayout.setVisibility(View.VISIBLE);
			footerLayout.setVisibility(View.VISIBLE);

			// Lifetime licenses show a fixed label instead of a date, and that row is hidden when
			// the license is also a subscription.
			if (currentLicense.isLifetime()) {
				expiryDate.setText(getString(R.string.lifetime));
				expiryDate.setTextColor(ContextCompat.getColor(this, R.color.cardview_text));
				((View) expiryDate.getParent()).setVisibility(currentLicense.isSubscription() ? View.GONE : View.VISIBLE);
			} else {
				try {
					SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy", Locale.getDefault());
					// An expiry string of exactly 8 characters is parsed as yyyyMMdd; any other
					// length must match the timestamp pattern with milliseconds, or parse throws
					// and the exception is caught below.
					SimpleDateFormat parser = new SimpleDateFormat(currentLicense.getExpiryDate().length() == 8 ?
							"yyyyMMdd" : "yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
					long expiringTime = parser.parse(currentLicense.getExpiryDate()).getTime();

					long now = System.currentTimeMillis();
					// toDays truncates toward zero, so 10 days 23 hours counts as 10 and turns the
					// date red; a past expiry gives zero or negative days and is red too.
					long differenceDays = TimeUnit.MILLISECONDS.toDays(expiringTime - now);

					expiryDate.setText(format.format(expiringTime));
					expiryDate.setTextColor(ContextCompat.getColor(this,
							differenceDays <= 10 ? R.color.cardview_red : R.color.cardview_text));

					// If the parsed time has already passed, the upgrade action is hidden, the
					// renew label becomes extend and the date text becomes the expired label.
					if (now >= expiringTime) {
						upgradeLayout.setVisibility(View.GONE);
						renewLabel.setText(getString(R.string.extend));
						expiryDate.setText(getString(R.string.expired_date));
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}
}
