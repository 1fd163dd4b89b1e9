/*
 * Drives the main screen of a device-scanning app: it starts and binds a scan service, shows scan
 * progress through spinners, status text and a progress dialog, then expands a sliding panel with
 * two tabs of app and file findings. Removing a finding goes from handleRemove either through the
 * system uninstall screen, whose result comes back through uninstallLauncher, or through a
 * background delete of a quarantine file, and most paths end in onUninstallResult. Shared fields
 * such as scanInProgress, pendingItem and progressDialog link the service callbacks, the UI
 * updates and the lifecycle methods. EventBus events and a debounced Handler trigger refreshes,
 * onCreate must wire the views before the update methods run, and onDestroy unwinds the binding,
 * timers and animators.
 */
package com.renneza.quatavo.activity;

import app.async.CallbackTask;
import app.async.CancellableRunnable;
import app.async.ExecutorUtils;

import billing.BillingActivity;


import hooks.UpdateCallback;

import app.dialog.CustomDialogBuilder;

import scan.FileUtils;

import listeners.BottomPanelSlideListener;
import listeners.DismissListener;
import listeners.FilePickerListener;
import listeners.GestureHost;
import listeners.GestureTouchListener;
import listeners.HomeActionClickListener;
import listeners.HomeNoOpClickListener;
import listeners.HomePanelClickListener;
import listeners.HomeScanClickListener;
import listeners.MainPanelSlideListener;
import listeners.PageChangeListener;
import listeners.RetryCancelListener;
import listeners.RetryConfirmListener;
import listeners.SettingsResultCallback;
import listeners.UninstallDismissListener;
import listeners.UninstallFailureCancelListener;
import listeners.UninstallFailureRetryListener;
import listeners.UninstallResultCallback;

import app.scan2.FileMatch;
import app.scan2.Match;

import app.notification.NotificationChannels;

import app.scan.ThreatScanner;
import removal.AppRemover;

import storage.picker.FilePickerView;

import tasks.HomeUiTask;

import localization.LocaleHelper;

import ui.common.ProgressDialogBuilder;

import app.updater.UpdateManager;

import app.util.AndroidUtils;
import app.util.ItemInfo;
import util.ScanEvent;
import app.util.SpinAnimator;
import app.util.StatisticsWriter;
import app.util.StringHolder;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.security.ActivityBreaches;
import com.renneza.quatavo.activity.security.ActivityCameraAccess;
import com.renneza.quatavo.activity.security.ActivityWeakSettings;
import com.renneza.quatavo.activity.settings.Settings;
import com.renneza.quatavo.modules.breaches.BreachCheckWorker;
import com.renneza.quatavo.modules.scanner.scanner.ScanService;
import com.renneza.quatavo.service.BackgroundService;
import com.renneza.quatavo.service.worker.DownloadSignWorker;
import com.renneza.quatavo.utility.adapter.DetailsAdapter;
import com.renneza.quatavo.utility.adapter.DetailsPagerAdapter;
import com.renneza.quatavo.utility.view.CustomViewPager;
import com.renneza.quatavo.utility.view.MainButton;
import com.renneza.quatavo.utility.view.MenuIcon;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * isLicensed, isGovPlan, requireAuthentication, checkLicenseThenRun, startActivityWithTransition
 * and animateExit are not declared here, so they come from BillingActivity. The
 * DetailsAdapter.DetailsMarker interface lets the detail adapters treat this activity as their
 * host.
 */
public class Home extends BillingActivity implements DetailsAdapter.DetailsMarker {
    /**
     * Tab position of the app findings. onCreate adds the app fragment first and the files
     * fragment second, so updateMainButton treats 0 as apps and 1 as files.
     */
    public static final int defaultIndex = 0;
    /**
     * Main-looper handler whose only job here is debouncing ScanEvent refreshes. onDestroy clears
     * every callback on it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TextView counterBadge;
    /**
     * Set only once the binding completes and cleared again on disconnect, so it is null before a
     * scan attaches.
     */
    public ScanService scanService;
    public SlidingUpPanelLayout mainPanel;
    public AppBarLayout appBar;
    public MainButton mainActionButton;
    public TextView threatCountText, appIssueCountText, totalCountText, totalCountLabel, scanStateText;
    public Chronometer elapsedTimer;
    public CustomViewPager pager;
    public SmartTabLayout tabLayout;
    public DetailsPagerAdapter pagerAdapter;
    public DetailsPagerAdapter.AppFragment appFragment;
    public DetailsPagerAdapter.FilesFragment filesFragment;
    /**
     * Natural layout height of the status subtitle, captured in onCreate before it may be
     * collapsed to 0, so showScanning can restore it.
     */
    public int statusHeight = 0;
    public TextView statusTitle, statusSubtitle, percentText;
    public ImageView expandArrow;
    public MainButton scanButton;
    /**
     * True from showScanning until showScanProgress. Both methods use it to run only once per
     * scan, and updateMenuIcons uses it to keep the icons unclickable while a scan runs.
     */
    public boolean scanInProgress = false;
    public SpinAnimator spinnerTop, spinnerMiddle, spinnerBottom;
    public MenuIcon safeIcon, warningIcon, threatIcon;
    public FilePickerView searchController;
    public TextView panelText;
    public RelativeLayout panelContainer;
    public SlidingUpPanelLayout bottomPanel;
    /**
     * Item whose system uninstall has been launched. handleUninstallFailure clears it after a
     * successful removal.
     */
    public DetailsAdapter.Item pendingItem;
    /**
     * The non-cancelable "preparing" dialog created once per scan by startScanUi. It is dismissed
     * and nulled when results arrive or the activity is destroyed.
     */
    public ProgressDialogBuilder progressDialog;
    public UpdateManager updateChecker;
    public ActivityResultLauncher<Intent> uninstallLauncher, settingsLauncher;
    /**
     * Set by onPause when storage access is missing, so that onResume checks again after the user
     * returns from a permission screen.
     */
    public boolean needsPermissionRecheck = false;
    /**
     * Copy of the ignore flag passed to handleRemove together with pendingItem for the launched
     * uninstall.
     */
    public boolean pendingFromHome = false;
    /**
     * The service receives only a WeakReference to this activity, so it can call back into the
     * screen without keeping a destroyed activity in memory. Every successful binding immediately
     * calls beginScan(false).
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            ScanService.ScanBinder binder = (ScanService.ScanBinder) service;
            scanService = binder.getService();
            scanService.homeRef = new WeakReference<>(Home.this);
            scanService.beginScan(false);
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            scanService = null;
        }
    };

    /**
     * The top spinner is always shown. The middle one is shown only when licensed, and the bottom
     * one only when licensed and on the gov plan. Hidden spinners have their animators cancelled
     * and are set to GONE. The null check covers calls made before onCreate builds the spinners.
     */
    public final void updateSpinners() {
        if (spinnerTop == null || spinnerMiddle == null || spinnerBottom == null) return;
        // Starting only an animator that is not already running keeps repeated calls from
        // resetting the rotation.
        if (spinnerTop.animator != null && !spinnerTop.animator.isRunning()) {
            spinnerTop.animator.start();
        }
        spinnerTop.setVisibility(View.VISIBLE);

        if (isLicensed) {
            if (spinnerMiddle.animator != null && !spinnerMiddle.animator.isRunning()) {
                spinnerMiddle.animator.start();
            }
            spinnerMiddle.setVisibility(View.VISIBLE);

            if (isGovPlan(this)) {
                if (spinnerBottom.animator != null && !spinnerBottom.animator.isRunning()) {
                    spinnerBottom.animator.start();
                }
                spinnerBottom.setVisibility(View.VISIBLE);
            } else {
                if (spinnerBottom.animator != null) {
                    spinnerBottom.animator.cancel();
                }
                spinnerBottom.setVisibility(View.GONE);
            }
        } else {
            if (spinnerMiddle.animator != null) {
                spinnerMiddle.animator.cancel();
            }
            spinnerMiddle.setVisibility(View.GONE);

            if (spinnerBottom.animator != null) {
                spinnerBottom.animator.cancel();
            }
            spinnerBottom.setVisibility(View.GONE);
        }
    }

    /**
     * The scan type and path extras are added only when non-null, so a call with nulls just
     * attaches to whatever scan is already running. The service is started only if it is not
     * running yet.
     */
    public final void startScanService(ScanService.ScanType scanType, String managedPath) {
        if (!AndroidUtils.isServiceRunning(this, ScanService.class)) {
            Intent scanIntent = new Intent(this, ScanService.class);
            if (scanType != null) scanIntent.putExtra("scan-type", scanType);
            if (managedPath != null) scanIntent.putExtra("scan-path", managedPath);
            scanIntent.putExtra("scan-from-home", true);
            try {
                ContextCompat.startForegroundService(this, scanIntent);
            } catch (Throwable e) {
                // On Android 12 and later the system may refuse to start a foreground service from
                // the background. In that case a plain startService is tried, and any other
                // failure is swallowed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof android.app.ForegroundServiceStartNotAllowedException) {
                    try {
                        startService(scanIntent);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        // Binding runs whether or not the service was started here, so an existing scan
        // reattaches. BIND_AUTO_CREATE creates the service if needed, and onServiceConnected then
        // calls beginScan.
        bindService(new Intent(this, ScanService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing while the results panel is open. The dialog is created only when none exists,
     * so repeated calls show a single dialog. Because it is non-cancelable, the user cannot close
     * it; showScanProgress dismisses it.
     */
    public final void startScanUi(long scanStartElapsed) {
        if (isPanelExpanded()) return;
        showScanning();
        if (progressDialog == null) {
            ProgressDialogBuilder dialog = new ProgressDialogBuilder(this);
            dialog.setMessageText(getString(R.string.scan_preparing));
            progressDialog = dialog;
            dialog.setCancelable(false);
            dialog.showDialog();
        }
    }

    /**
     * The percent string is shown with "%" appended, e.g. "42" becomes "42%". showScanning
     * switches the header only on its first call per scan, so later calls just update the label,
     * the percentage and the animated icons.
     */
    public final void updateProgress(long scanStartElapsed, String label, String percent) {
        if (isPanelExpanded()) return;
        showScanning();
        statusSubtitle.setText(label);
        percentText.setText(percent + "%");
        updateMenuIcons(false);
    }

    /**
     * The scanInProgress guard makes this switch happen once per scan. The spinners are flagged to
     * restart at the faster 2500 ms period, and the subtitle gets back the height saved in
     * statusHeight, because onCreate collapses it to 0 when no scan is running.
     */
    public final void showScanning() {
        if (scanInProgress) return;
        scanInProgress = true;
        scanButton.setText(getString(R.string.scan_scanning_button));
        spinnerTop.restartPending = true;
        spinnerTop.duration = 2500;
        spinnerMiddle.restartPending = true;
        spinnerMiddle.duration = 2500;
        spinnerBottom.restartPending = true;
        spinnerBottom.duration = 2500;
        statusTitle.setText(getString(R.string.state_scanning));
        statusSubtitle.setText(getString(R.string.state_scan_preparing));
        if (statusSubtitle.getLayoutParams().height != statusHeight) {
            statusSubtitle.getLayoutParams().height = statusHeight;
            statusSubtitle.requestLayout();
        }
        percentText.setText("0%");
        percentText.setVisibility(View.VISIBLE);
        // Only starts a fade when the arrow is still visible, so repeated calls don't queue more
        // animations.
        if (expandArrow.getAlpha() != 0.0F) {
            expandArrow.animate().alpha(0.0F).setDuration(300);
        }
    }

    /**
     * Ends a scan and shows its results. The preparing dialog is dismissed first even if no scan
     * was marked as running, and the rest runs only once per scan because of the scanInProgress
     * guard.
     */
    public final void showScanProgress(String threatCount, String appIssueCount, long scanStartElapsed, boolean cancelled) {
        if (progressDialog != null) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }
        if (!scanInProgress) return;
        scanInProgress = false;
        // One-shot listener: when the panel reaches full slide offset 1.0, the header returns to
        // the idle deep-scan state with slower 5000 ms spins, a collapsed subtitle, a visible
        // arrow and a hidden percentage. This is the same state onCreate sets up.
        mainPanel.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener() {
            @Override
            public final void onPanelSlide(View panelView, float slideOffset) {
                if (slideOffset >= 1.0F) {
                    scanButton.setText(getString(R.string.scan_scanning_deep_button));
                    spinnerTop.restartPending = true;
                    spinnerTop.duration = 5000;
                    spinnerMiddle.restartPending = true;
                    spinnerMiddle.duration = 5000;
                    spinnerBottom.restartPending = true;
                    spinnerBottom.duration = 5000;
                    statusTitle.setText(getString(R.string.state_deep_scanning));
                    statusSubtitle.getLayoutParams().height = 0;
                    statusSubtitle.requestLayout();
                    expandArrow.setAlpha(1.0F);
                    percentText.setVisibility(View.INVISIBLE);
                    updateMenuIcons(false);
                    // Listener is only needed once, detach it after the panel is fully open
                    mainPanel.removePanelSlideListener(this);
                }
            }
        });
        ThreatScanner rm = DeviceStatus.instance.getThreatScanner();
        ThreatScanner.ScanScope section = ThreatScanner.ScanScope.Both;
        // The total adds warnings, risks and threats over both scopes. For example, 2 warnings, 1
        // risk and 3 threats give nestedCount 3 and totalCount 6. The two breakdown fields show
        // the caller's strings, while the total is computed here.
        int count = rm.countWarnings(section);
        int nestedCount = rm.countRisks(section) + count;
        int totalCount = rm.countThreats(section) + nestedCount;
        threatCountText.setText(threatCount);
        appIssueCountText.setText(appIssueCount);
        totalCountText.setText(String.valueOf(totalCount));
        totalCountText.setTextColor(ContextCompat.getColor(this, DeviceStatus.instance.getStatusColor()));
        totalCountLabel.setTextColor(ContextCompat.getColor(this, DeviceStatus.instance.getStatusColor()));
        scanStateText.setText(getString(cancelled ? R.string.scan_in_progress_cancelled : R.string.state_scan_completed));
        // A Chronometer shows elapsedRealtime minus its base, so this base makes it display
        // scanStartElapsed milliseconds as a duration. For example, 65000 shows 01:05.
        elapsedTimer.setBase(SystemClock.elapsedRealtime() - scanStartElapsed);
        showResults(true);
    }

    /**
     * Returns early when the panel is already open. The animate flag also decides whether
     * panel_trinity is visible and whether the app bar is expanded.
     */
    public final void showResults(boolean animate) {
        if (isPanelExpanded()) return;
        findViewById(R.id.panel_trinity).setVisibility(animate ? View.VISIBLE : View.GONE);
        appBar.setExpanded(animate);

        int defaultIndex = Home.defaultIndex;
        // Opens on the app tab unless there are no app matches, in which case index 1, the files
        // tab, is selected.
        if (DeviceStatus.instance.getThreatScanner().getMatches(ThreatScanner.ScanScope.Apps).size() <= 0)
            defaultIndex++;
        pager.setCurrentItem(defaultIndex, false);
        updateMainButton(defaultIndex, true);

        refreshAdapters();

        // The fragments may not have views yet, so a NullPointerException from scrolling is
        // ignored and the panel still expands.
        try {
            appFragment.scrollToTop(0);
            filesFragment.scrollToTop(0);
        } catch (NullPointerException ignore) {
        }

        mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Rebuilds both fragment lists. If a fragment's view is not created yet, the pager adapter is
     * notified instead so the fragments rebind later.
     */
    public final void refreshAdapters() {
        try {
            appFragment.setupRecycler();
            filesFragment.setupRecycler();
        } catch (NullPointerException e) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The whitelist is changed first, so the refreshed icon counts and button already reflect the
     * new ignore state. The statistics line names the package for app matches and the file path
     * otherwise.
     */
    public final void ignoreItem(Match match, boolean ignore) {
        DeviceStatus.instance.getWhitelist().setIgnored(match, ignore);
        refreshPanel();
        String itemName = match.hasAppMatch()
                ? match.getAppMatch().getPackageName()
                : match.getFileMatch().getFilePath();
        StatisticsWriter.recordStatistics(this,
                String.format(getString(ignore ? R.string.ignoring_selection : R.string.ignoring_removing_selection), itemName));
    }

    /**
     * Redraws the icons without animation and re-evaluates the main button for the tab currently
     * shown.
     */
    public final void refreshPanel() {
        updateMenuIcons(true);
        updateMainButton(pager.getCurrentItem(), false);
    }

    public final void showIgnoredMessage(Match match) {
        refreshPanel();
        StatisticsWriter.recordStatistics(this, String.format(getString(R.string.ignored_toast), match.getDisplayName(this)));
        AndroidUtils.ToastHelper.showToast(this, String.format(getString(R.string.ignored_toast), match.getDisplayName(this)));
    }

    /**
     * The ignore flag only selects request code 320 (true) or 330 (false), and onUninstallResult
     * acts on 330 alone. So with ignore set, success just removes the item, while without it the
     * adapter moves to the next item or asks about a cancel. A null item or match is ignored.
     */
    public final void handleRemove(DetailsAdapter.Item item, boolean ignore) {
        if (item == null || item.match == null) return;

        if (item.match.hasAppMatch()) {
            // Packages listed in AppRemover.protectedPackages are never sent to the uninstaller.
            // They are only dropped from the list and reported as a success.
            if (Arrays.asList(AppRemover.protectedPackages).contains(item.match.getAppMatch().getPackageName())) {
                appFragment.getAdapter().removeItem(item, true);
                refreshPanel();
                onUninstallResult(appFragment.getAdapter(), ignore ? 320 : 330, RESULT_OK);
            } else {
                String packageName = item.match.getAppMatch().getPackageName();

                // For an installed package, the item is remembered in pendingItem and the system
                // uninstall screen is launched. EXTRA_RETURN_RESULT asks the system to return a
                // result code to uninstallLauncher.
                if (AndroidUtils.isPackageInstalled(getPackageManager(), packageName)) {
                    try {
                        pendingItem = item;
                        pendingFromHome = ignore;
                        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                        uninstallIntent.setData(Uri.parse("package:" + item.match.getAppMatch().getPackageName()));
                        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                        uninstallLauncher.launch(uninstallIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no activity can handle the uninstall intent, the case goes through
                        // the same failure handling as a cancelled result.
                        handleUninstallFailure(ignore ? 320 : 330, new ActivityResult(RESULT_CANCELED, null), item);
                    }
                } else {
                    // The package is already gone, so the entry, its notification (id = match key
                    // hash) and a success record are handled directly.
                    appFragment.getAdapter().removeItem(item, true);
                    refreshPanel();
                    NotificationChannels.cancelNotification(this, item.match.getMatchKey().hashCode());
                    StatisticsWriter.recordStatistics(this, String.format(getString(R.string.removing_selection_done), item.match.getAppMatch().getPackageName()));
                    onUninstallResult(appFragment.getAdapter(), ignore ? 320 : 330, RESULT_OK);
                }
            }

        } else if (item.match.hasFileMatch()) {
            FileMatch fileMatch = item.match.getFileMatch();

            // When a quarantine copy exists, it is deleted on a background executor while a local
            // progress dialog is shown. This local dialog shadows the field, so it does not affect
            // the scan's preparing dialog.
            if (fileMatch.getQuarantineFile() != null && fileMatch.getQuarantineFile().exists()) {
                ProgressDialogBuilder progressDialog = new ProgressDialogBuilder(this);
                progressDialog.setMessageText(String.format(getString(R.string.delete_quarantined_file), fileMatch.getFileName()));
                progressDialog.showDialog();

                ExecutorUtils.FixedPoolExecutor asyncTask = new ExecutorUtils.FixedPoolExecutor();
                asyncTask.mKeyID = "delete-file";

                asyncTask.execute(new CallbackTask() {
                    @Override
                    public final Object doInBackground() {
                        // File.delete() returns a boolean, which is autoboxed here and cast back
                        // to Boolean in onPostExecute on completion.
                        return fileMatch.getQuarantineFile().delete();
                    }

                    @Override
                    public final void onPostExecute(Object result) {
                        progressDialog.dismissDialog();
                        if ((Boolean) result) {
                            filesFragment.getAdapter().removeItem(item, true);
                            refreshPanel();
                            NotificationChannels.cancelNotification(Home.this, item.match.getMatchKey().hashCode());
                            StatisticsWriter.recordStatistics(Home.this, String.format(getString(R.string.removing_selection_done), fileMatch.getFilePath()));
                            onUninstallResult(filesFragment.getAdapter(), ignore ? 320 : 330, RESULT_OK);
                        } else {
                            // On failure a dialog offers cancel or retry, naming the file path or,
                            // failing that, the match key.
                            DetailsAdapter adapter = filesFragment.getAdapter();
                            Match failedMatch = item.match;
                            try {
                                String quarantineKey = failedMatch.hasFileMatch()
                                        ? failedMatch.getFileMatch().getFilePath()
                                        : failedMatch.getMatchKey();
                                CustomDialogBuilder dialog = new CustomDialogBuilder(Home.this);
                                dialog.showTitleText(getString(R.string.could_not_delete_file_title));
                                dialog.showMessageText(String.format(getString(R.string.could_not_delete_file_text), quarantineKey));
                                dialog.addPositiveButton(getString(android.R.string.cancel), new RetryCancelListener(Home.this, ignore, adapter));
                                dialog.addNegativeButtonText(getString(R.string.dialog_retry), new RetryConfirmListener(Home.this, ignore, adapter));
                                dialog.setOnDismissListener(new DismissListener(0, adapter));
                                dialog.showDialog();
                            } catch (WindowManager.BadTokenException e) {
                                onUninstallResult(adapter, ignore ? 320 : 330, RESULT_OK);
                            }
                        }
                    }
                });
            } else {
                // With no quarantine copy on disk there is nothing to delete, so the item is
                // removed from the list directly.
                filesFragment.getAdapter().removeItem(item, true);
                refreshPanel();
                NotificationChannels.cancelNotification(this, item.match.getMatchKey().hashCode());
                StatisticsWriter.recordStatistics(this, String.format(getString(R.string.removing_selection_done), fileMatch.getFilePath()));
                onUninstallResult(filesFragment.getAdapter(), ignore ? 320 : 330, RESULT_OK);
            }
        }
    }

    /**
     * Dispatches on request code. 300 does nothing. 310 is reported as a cancelled 330. For 320 or
     * 330, a non-OK result shows a failure dialog and returns. If that dialog throws, the code
     * falls through to onUninstallResult with the failing result; for example, 330 with
     * RESULT_CANCELED then shows the cancel dialog. Any other code is ignored.
     */
    public final void handleUninstallFailure(int requestCode, ActivityResult result, DetailsAdapter.Item item) {
        if (requestCode != 300 && requestCode != 310) {
            if (requestCode == 320 || requestCode == 330) {
                if (result.getResultCode() != RESULT_OK) {
                    try {
                        CustomDialogBuilder dialog = new CustomDialogBuilder(this);
                        dialog.showTitleText(getString(R.string.dialog_cleaner_app_failed_title));
                        dialog.showMessageText(String.format(getString(R.string.dialog_cleaner_app_failed), AndroidUtils.getAppLabel(this, item.match.getMatchKey())));
                        dialog.addPositiveButton(getString(android.R.string.cancel), new UninstallFailureCancelListener(this, requestCode, result));
                        dialog.addNegativeButtonText(getString(R.string.dialog_retry), new UninstallFailureRetryListener(this, item, requestCode));
                        dialog.setOnDismissListener(new DismissListener(1, this));
                        dialog.showDialog();
                        return;
                    } catch (Exception ignore) {
                    }
                } else {
                    // On success the entry, its notification and pendingItem are cleared before
                    // onUninstallResult advances the list.
                    appFragment.getAdapter().removeItem(item, true);
                    refreshPanel();
                    NotificationChannels.cancelNotification(this, item.match.getMatchKey().hashCode());
                    String itemKey = item.match.hasAppMatch()
                            ? item.match.getAppMatch().getPackageName()
                            : item.match.getFileMatch().getFilePath();
                    StatisticsWriter.recordStatistics(this, String.format(getString(R.string.removing_selection_done), itemKey));
                    pendingItem = null;
                }
                onUninstallResult(appFragment.getAdapter(), requestCode, result.getResultCode());
            }
        } else if (requestCode == 310) {
            onUninstallResult(appFragment.getAdapter(), 330, RESULT_CANCELED);
        }
    }

    /**
     * The layout and the keep-screen-on flag are set before authentication. If
     * requireAuthentication returns true, nothing below runs and the view fields stay null, so
     * updateSpinners, isPanelExpanded, onNewIntent and onDestroy check for null.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        animateExit = false;
        if (requireAuthentication(0)) return;

        try {
            DeviceStatus status = DeviceStatus.instance;
            HomePanelClickListener statusCallback = new HomePanelClickListener(this, 3);
            // updateRequested on the shared DeviceStatus lets the licence check run only once
            // while that instance lives, not on every recreation of this activity. Any failure is
            // swallowed.
            if (!status.updateRequested) {
                status.updateRequested = true;
                BillingActivity.checkLicenseThenRun(status, true, true, new app.permission.ui.ActionClickListener(status, 6, statusCallback));
            }
        } catch (Throwable ignored) {
        }

        AppCompatImageView navbar_menu = findViewById(R.id.menu_settings);
        navbar_menu.setOnClickListener(new HomeActionClickListener(this, 6));

        // Touches on the panel container go through a gesture detector whose handler is built
        // around the settings menu view.
        GestureHost gestureHost = new GestureHost(navbar_menu);
        final GestureDetector gestureDetector = new GestureDetector(this, gestureHost);
        findViewById(R.id.panel_container).setOnTouchListener(new GestureTouchListener(gestureDetector));

        counterBadge = findViewById(R.id.counter_badge);
        findViewById(R.id.menu_issues_button).setOnClickListener(new HomeActionClickListener(this, 0));

        mainPanel = findViewById(R.id.main_panel);
        // With touch disabled, the main panel opens and closes only through setPanelState calls,
        // such as in showResults and collapsePanel.
        mainPanel.setTouchEnabled(false);
        mainPanel.setFadeOnClickListener(new HomeNoOpClickListener());
        mainPanel.addPanelSlideListener(new MainPanelSlideListener(this));

        appBar = findViewById(R.id.app_bar);

        mainActionButton = findViewById(R.id.main_button);
        mainActionButton.setColorModeGreen(false);
        mainActionButton.setMode(MainButton.Mode.Green, true);
        mainActionButton.setOnClickListener(new HomeActionClickListener(this, 5));

        threatCountText = findViewById(R.id.text_totalIssues_count);
        appIssueCountText = findViewById(R.id.text_appIssues_count);
        totalCountText = findViewById(R.id.text_scanCount);
        totalCountLabel = findViewById(R.id.text_scanCount_label);
        scanStateText = findViewById(R.id.text_scanState);
        elapsedTimer = findViewById(R.id.text_counter);
        findViewById(R.id.ic_clock).setVisibility(View.VISIBLE);
        findViewById(R.id.ic_stamp).setVisibility(View.GONE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.close);
        toolbar.setNavigationOnClickListener(new HomePanelClickListener(this, 5));

        tabLayout = findViewById(R.id.tabLayout);

        pager = findViewById(R.id.pager);
        pager.addOnPageChangeListener(new PageChangeListener(this));

        // The fragment order sets the tab indexes used elsewhere: apps at 0, files at 1.
        pagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager());
        appFragment = new DetailsPagerAdapter.AppFragment();
        appFragment.setHome(this);
        String appsTitle = getString(R.string.panel_repair_tabAppIssues);
        pagerAdapter.fragments.add(appFragment);
        pagerAdapter.titles.add(appsTitle);
        filesFragment = new DetailsPagerAdapter.FilesFragment();
        filesFragment.setHome(this);
        String filesTitle = getString(R.string.threat_types_category_file);
        pagerAdapter.fragments.add(filesFragment);
        pagerAdapter.titles.add(filesTitle);

        pager.setAdapter(pagerAdapter);
        // The offscreen limit equals the fragment count, so both fragments are kept alive and
        // refreshAdapters and updateMainButton can reach either one.
        pager.setOffscreenPageLimit(pagerAdapter.fragments.size());
        tabLayout.setViewPager(pager);

        ThreatScanner.ScanScope section = ThreatScanner.ScanScope.Apps;
        PackageManager packageManager = getPackageManager();
        // Entries for companion products that are not installed on the device
        ArrayList adItems = new ArrayList<>();
        // Each promotional entry is added only when none of its listed package names is installed.
        // It carries an icon, a title, a description and a link, and uses the Ad view type.
        if (!AndroidUtils.isPackageInstalled(packageManager, "com.renneza.antivirus")) {
            String description = getString(R.string.ad_antivirus_description);
            ItemInfo info = new ItemInfo(R.mipmap.ic_antivirus_ai, "Antivirus AI", description,
                    "https://www.vendor.example/en/products/antivirus-ai");
            DetailsAdapter.Item adItem = new DetailsAdapter.Item();
            adItem.ad = info;
            adItem.viewType = DetailsAdapter.Item.ViewType.Ad;
            adItems.add(adItem);
        }
        if (!AndroidUtils.isPackageInstalled(packageManager, "com.renneza.firewall")
                && !AndroidUtils.isPackageInstalled(packageManager, "com.renneza.firewall.android")) {
            String description = getString(R.string.ad_firewall_description);
            ItemInfo info = new ItemInfo(R.mipmap.ic_firewall_ai, "Firewall AI", description,
                    "https://www.vendor.example/en/products/firewall-android");
            DetailsAdapter.Item adItem = new DetailsAdapter.Item();
            adItem.ad = info;
            adItem.viewType = DetailsAdapter.Item.ViewType.Ad;
            adItems.add(adItem);
        }
        if (!AndroidUtils.isPackageInstalled(packageManager, "com.projectstar.ishredder.android.standard")
                && !AndroidUtils.isPackageInstalled(packageManager, "com.renneza.ishredder.pro")
                && !AndroidUtils.isPackageInstalled(packageManager, "com.renneza.ishredder.ent")
                && !AndroidUtils.isPackageInstalled(packageManager, "com.renneza.ishredder.mil")
                && !AndroidUtils.isPackageInstalled(packageManager, "com.renneza.ishredder.gov")) {
            String description = getString(R.string.ad_ishredder_description);
            ItemInfo info = new ItemInfo(R.mipmap.ic_ishredder, "iShredder", description,
                    "https://www.vendor.example/en/products/ishredder-android");
            DetailsAdapter.Item adItem = new DetailsAdapter.Item();
            adItem.ad = info;
            adItem.viewType = DetailsAdapter.Item.ViewType.Ad;
            adItems.add(adItem);
        }
        // The home screen's own list uses the Apps scope and starts with just the promotional
        // entries built above.
        DetailsAdapter adapter = new DetailsAdapter(this, section, adItems, null);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        findViewById(R.id.btn_run_scan).setOnClickListener(new HomeScanClickListener(this, 4));
        // The three rings turn in alternating directions, and updateSpinners then hides those the
        // licence does not allow.
        spinnerTop = new SpinAnimator(findViewById(R.id.spinner_top), SpinAnimator.SpinDirection.CLOCKWISE);
        spinnerMiddle = new SpinAnimator(findViewById(R.id.spinner_middle), SpinAnimator.SpinDirection.ANTICLOCKWISE);
        spinnerBottom = new SpinAnimator(findViewById(R.id.spinner_bottom), SpinAnimator.SpinDirection.CLOCKWISE);
        updateSpinners();

        View.OnClickListener scrollToTop = new HomePanelClickListener(this, 0);
        safeIcon = findViewById(R.id.menu_icon_safe);
        safeIcon.setType(DeviceStatus.RiskLevel.Safe);
        warningIcon = findViewById(R.id.menu_icon_warning);
        warningIcon.setType(DeviceStatus.RiskLevel.Warning);
        warningIcon.setOnClickListener(scrollToTop);
        threatIcon = findViewById(R.id.menu_icon_threat);
        threatIcon.setType(DeviceStatus.RiskLevel.Threat);
        threatIcon.setOnClickListener(scrollToTop);
        // scanButton is still null at this point, and updateMenuIcons checks for that before
        // touching it.
        updateMenuIcons(true);
        statusTitle = findViewById(R.id.status_title);
        statusSubtitle = findViewById(R.id.status_subtitle);
        percentText = findViewById(R.id.status_text_percent);
        percentText.setVisibility(View.INVISIBLE);
        // The height is saved before the possible collapse below, so the value stored is the
        // layout's real height.
        statusHeight = statusSubtitle.getLayoutParams().height;

        // With no scan running, the subtitle is collapsed for the idle header, and showScanning
        // restores it when a scan starts.
        if (!AndroidUtils.isServiceRunning(this, ScanService.class)) {
            statusSubtitle.getLayoutParams().height = 0;
            statusSubtitle.requestLayout();
        }

        expandArrow = findViewById(R.id.btn_status_expand);
        expandArrow.setOnClickListener(new HomeScanClickListener(this, 0));

        scanButton = findViewById(R.id.btn_scan_now);
        scanButton.setText(getString(R.string.scan_scanning_deep_button));
        scanButton.setStatus(ThreatScanner.ScanScope.Both, true);
        scanButton.clickArea.setOnClickListener(new HomePanelClickListener(this, 1));

        searchController = new FilePickerView(this, new FilePickerListener(this));

        panelText = findViewById(R.id.bottom_panel_text);
        panelContainer = findViewById(R.id.bottom_panel_container);
        bottomPanel = findViewById(R.id.bottom_panel);
        bottomPanel.setTouchEnabled(false);
        bottomPanel.addPanelSlideListener(new BottomPanelSlideListener(this));
        findViewById(R.id.bottom_panel_header).setOnClickListener(new HomeScanClickListener(this, 1));
        findViewById(R.id.bottom_panel_ignoreall).setOnClickListener(new HomeActionClickListener(this, 2));
        findViewById(R.id.bottom_panel_removeall).setOnClickListener(new HomePanelClickListener(this, 2));
        findViewById(R.id.bottom_panel_ignore).setOnClickListener(new HomeScanClickListener(this, 2));
        findViewById(R.id.bottom_panel_remove).setOnClickListener(new HomeActionClickListener(this, 3));
        findViewById(R.id.bottom_panel_search_button).setOnClickListener(new HomeScanClickListener(this, 3));
        findViewById(R.id.bottom_panel_search_close_button).setOnClickListener(new HomeActionClickListener(this, 4));

        findViewById(R.id.action_bar_container).setVisibility(View.VISIBLE);
        findViewById(R.id.action_bar_container).setOnClickListener(new HomePanelClickListener(this, 4));
        findViewById(R.id.action_bar_close).setOnClickListener(new HomeActionClickListener(this, 1));


        // AndroidX requires result launchers to be registered before the activity is started,
        // which is why this happens in onCreate.
        uninstallLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new UninstallResultCallback(this));
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new SettingsResultCallback(this));

        // The background service is started the same way as the scan service, with the same
        // Android 12 fallback.
        if (!AndroidUtils.isServiceRunning(this, BackgroundService.class)) {
            try {
                ContextCompat.startForegroundService(this, new Intent(this, BackgroundService.class));
            } catch (Throwable e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && e instanceof android.app.ForegroundServiceStartNotAllowedException) {
                    try {
                        startService(new Intent(this, BackgroundService.class));
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        // A running scan is reattached with null arguments. Otherwise every notification this app
        // has posted is cancelled.
        if (AndroidUtils.isServiceRunning(this, ScanService.class))
            startScanService(null, null);
        else {
            try {
                NotificationManagerCompat.from(this).cancelAll();
            } catch (Exception ignore) {
            }
        }

        // Matches the unregister call at the start of onDestroy.
        EventBus.getDefault().register(this);

        // The callback holds the activity only weakly, so the update manager does not keep it in
        // memory. Any failure while reading the setting makes isAllowed return false.
        UpdateCallback listener = new UpdateCallback() {
            private final WeakReference<Home> homeRef = new WeakReference<>(Home.this);

            @Override
            public final boolean isAllowed() {
                boolean disabled;
                try {
                    disabled = Settings.isUpdateCheckDisabled(this.homeRef.get());
                } catch (Throwable e) {
                    return false;
                }
                return !disabled;
            }

            @Override
            public final String getLanguage() {
                return LocaleHelper.getLanguage();
            }
        };
        updateChecker = new UpdateManager(this, listener);
        // The second argument is true only when the launching intent carries check_for_update, and
        // onNewIntent repeats this for later intents.
        if (getIntent().getBooleanExtra("check_for_update", false)) {
            updateChecker.checkForUpdates(false, true);
        } else {
            updateChecker.checkForUpdates(false, false);
        }

        // On Android 13 and later, the notification permission must be requested at runtime. If
        // the request throws, a toast explains that notifications are unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            try {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 0);
            } catch (Throwable ignored) {
                AndroidUtils.ToastHelper.showToast(this, getString(R.string.err_noNotify));
            }
        }

        BreachCheckWorker.updateSchedule(this);
        // The KEEP policy leaves an already enqueued signature check in place instead of replacing
        // it.
        DownloadSignWorker.scheduleSignatureCheck(false, false, androidx.work.ExistingWorkPolicy.KEEP);

        String fcmActivity = getIntent().getStringExtra("fcm_activity");
        // Opens the breaches screen when the intent's fcm_activity extra names it.
        if (fcmActivity != null && fcmActivity.equals("ScreenSecurityBreaches")) {
            startActivityWithTransition(new Intent(this, ActivityBreaches.class));
        }
    }

    /**
     * When the device is safe, paging is disabled, the secure view replaces the tabs and the
     * button turns green. Otherwise the current tab's empty state and button status are refreshed
     * for tab 0 (apps) or tab 1 (files), and any other position leaves the button unchanged.
     */
    public final void updateMainButton(int tabPosition, boolean force) {
        if (DeviceStatus.instance.isSafe()) {
            pager.setPagingEnabled(false);
            findViewById(R.id.secure_view).setVisibility(View.VISIBLE);
            findViewById(R.id.tabs_view).setVisibility(View.GONE);
            mainActionButton.setMode(MainButton.Mode.Green, force);
            mainActionButton.setText(getString(R.string.panel_full_btnRemove));
        } else {
            pager.setPagingEnabled(true);
            findViewById(R.id.secure_view).setVisibility(View.GONE);
            findViewById(R.id.tabs_view).setVisibility(View.VISIBLE);
            if (tabPosition == defaultIndex) {
                appFragment.updateEmptyState();
                mainActionButton.setStatus(ThreatScanner.ScanScope.Apps, force);
                // The label is chosen after setStatus, so it follows the mode that setStatus has
                // just applied.
                mainActionButton.setText(getString(mainActionButton.getMode() == MainButton.Mode.Green ? R.string.panel_full_btnRemove : R.string.panel_full_btnAdApp));
            } else if (tabPosition == 1) {
                filesFragment.updateEmptyState();
                mainActionButton.setStatus(ThreatScanner.ScanScope.Files, force);
                mainActionButton.setText(getString(mainActionButton.getMode() == MainButton.Mode.Green ? R.string.panel_full_btnRemove : R.string.panel_full_btnAdApp));
            }
        }
    }

    /**
     * The safe icon is at full opacity only when the device is safe. Warnings are counted alone,
     * while the threat icon adds threats and risks. For example, 0 warnings, 2 threats and 1 risk
     * give a dimmed, unclickable warning icon and a threat icon showing 3. With force set, the
     * fade takes 0 ms instead of 200 ms.
     */
    public final void updateMenuIcons(boolean force) {
        boolean scanInProgress = this.scanInProgress;

        safeIcon.setNumberAnimated("0", false, force);
        AndroidUtils.ScrollerFader.fadeTo(safeIcon, force ? 0 : 200,
                DeviceStatus.instance.isSafe() ? 1.0f : 0.2f, false);

        ThreatScanner removalManager = DeviceStatus.instance.getThreatScanner();
        int pendingCount = removalManager.countWarnings(ThreatScanner.ScanScope.Both);

        // Icons can be clicked only when no scan is running and they have something to show.
        warningIcon.setClickable(!scanInProgress && pendingCount > 0);
        warningIcon.setNumberAnimated(String.valueOf(pendingCount), pendingCount > 0, force);
        AndroidUtils.ScrollerFader.fadeTo(warningIcon, force ? 0 : 200,
                pendingCount > 0 ? 1.0f : 0.2f, false);

        int threatCount = removalManager.countThreats(ThreatScanner.ScanScope.Both);
        threatCount += removalManager.countRisks(ThreatScanner.ScanScope.Both);

        threatIcon.setClickable(!scanInProgress && threatCount > 0);
        threatIcon.setNumberAnimated(String.valueOf(threatCount), threatCount > 0, force);
        AndroidUtils.ScrollerFader.fadeTo(threatIcon, force ? 0 : 200,
                threatCount > 0 ? 1.0f : 0.2f, false);

        if (scanButton != null) scanButton.setStatus(ThreatScanner.ScanScope.Both, force);
    }

    public final void collapsePanel() {
        if (isPanelExpanded()) {
            updateMenuIcons(true);
            mainPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Any state other than COLLAPSED counts as expanded, including dragging. It returns false
     * before onCreate has wired the panel.
     */
    public final boolean isPanelExpanded() {
        return mainPanel != null && mainPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED;
    }

    /**
     * Back closes layers from the top down: first the results panel, then the bottom panel's
     * search. A focused field with text only loses focus; otherwise the search is reset. If the
     * search field is hidden, the picker handles back. A bottom panel that is open but not
     * expanded is collapsed, and only then does the activity finish.
     */
    @Override
    public final void onBackPressed() {
        if (isPanelExpanded()) {
            collapsePanel();
        } else if (bottomPanel != null && bottomPanel.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            if (findViewById(R.id.bottom_panel_expanded).getVisibility() == View.VISIBLE) {
                if (searchController.searchField.getVisibility() == View.VISIBLE) {
                    if (searchController.searchField.hasFocus() && !searchController.searchField.getText().toString().isEmpty()) {
                        searchController.searchField.clearFocus();
                    } else {
                        searchController.resetSearch();
                    }
                } else {
                    searchController.onBackPressed();
                }
            } else {
                bottomPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // unbindService throws IllegalArgumentException when this connection was never bound, for
        // example after an early return from onCreate.
        try {
            unbindService(serviceConnection);
        } catch (IllegalArgumentException ignore) {
        }
        // Drops any pending debounced refresh so it cannot run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);

        if (updateChecker != null) updateChecker.requestQueue.stop();
        if (progressDialog != null) {
            progressDialog.dismissDialog();
            progressDialog = null;
        }
        // Setting the loader's cancelled flag lets a running storage listing stop.
        if (searchController != null && searchController.adapter != null) {
            CancellableRunnable task = searchController.adapter.storageLoader;
            if (task != null) {
                task.cancelled = true;
            }
        }
        // The animators are cancelled and the image views released so the spinners hold no view
        // references after destruction.
        if (spinnerTop != null) {
            if (spinnerTop.animator != null) spinnerTop.animator.cancel();
            spinnerTop.imageView = null;
            spinnerTop.animator = null;
        }
        if (spinnerMiddle != null) {
            if (spinnerMiddle.animator != null) spinnerMiddle.animator.cancel();
            spinnerMiddle.imageView = null;
            spinnerMiddle.animator = null;
        }
        if (spinnerBottom != null) {
            if (spinnerBottom.animator != null) spinnerBottom.animator.cancel();
            spinnerBottom.imageView = null;
            spinnerBottom.animator = null;
        }
    }

    /**
     * The badge counts open security items: camera access, if not ignored, supported and not
     * enabled; the screen protector, if not ignored and not enabled; unseen breaches; and weak
     * settings. For example, camera 1 plus 2 breaches shows 3, and a total of 0 hides the badge.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (counterBadge != null) {
            counterBadge.setVisibility(View.GONE);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int badgeCount = 0;
            if (!prefs.getBoolean("camera_usage_ignore", false) && ActivityCameraAccess.isSupported() && !Settings.isCameraUsageEnabled(this))
                badgeCount++;
            if (!prefs.getBoolean("screen_protector_ignore", false) && !Settings.isScreenProtectorEnabled(this))
                badgeCount++;
            badgeCount += ActivityBreaches.countUnseenBreaches(this);
            badgeCount += ActivityWeakSettings.countWeakSettings(this);
            counterBadge.setText(String.valueOf(badgeCount));
            counterBadge.setVisibility(badgeCount != 0 ? View.VISIBLE : View.GONE);
        }
        // Runs once after a pause that found storage access missing. If access is now granted, the
        // real-time registration event is posted.
        if (needsPermissionRecheck) {
            needsPermissionRecheck = false;
            boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? FileUtils.hasAllFilesAccess()
                    : FileUtils.hasStoragePermission(this);
            if (hasPermission) {
                EventBus.getDefault().post(new StringHolder("event_register_real_time"));
            }
        }
    }

    /**
     * Android 11 and later need all-files access, while older versions check the storage
     * permission. The flag is only set here, and onResume clears it.
     */
    @Override
    public final void onPause() {
        super.onPause();
        boolean hasPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? FileUtils.hasAllFilesAccess()
                : FileUtils.hasStoragePermission(this);
        if (!hasPermission) {
            needsPermissionRecheck = true;
        }
    }

    /**
     * Only request code 330 leads to any action. On RESULT_OK the adapter shows its next item.
     * Otherwise a cancel dialog is shown, and if that dialog cannot be shown the adapter state is
     * reset, provided an adapter was given.
     */
    public final void onUninstallResult(DetailsAdapter adapter, int code, int resultCode) {
        if (code == 330) {
            if (resultCode == RESULT_OK) {
                adapter.showNext();
            } else {
                try {
                    CustomDialogBuilder dialog = new CustomDialogBuilder(this);
                    dialog.showTitleText(getString(R.string.uninstall_cancel_title));
                    dialog.showMessageText(getString(R.string.uninstall_cancel_text));
                    dialog.addPositiveButton(getString(android.R.string.cancel), new app.dialog.ActionClickListener(5, adapter));
                    dialog.addNegativeButtonText(getString(R.string.uninstall_cancel_button), new com.renneza.module.myps.activity.ActionClickListener(4, adapter));
                    dialog.setOnDismissListener(new UninstallDismissListener(adapter));
                    dialog.showDialog();
                } catch (Exception e) {
                    if (adapter != null) adapter.resetState();
                }
            }
        }
    }

    /**
     * setIntent makes getIntent return the new intent. updateChecker is null when onCreate
     * returned early for authentication.
     */
    @Override
    public final void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        if (updateChecker != null && getIntent().getBooleanExtra("check_for_update", false)) {
            updateChecker.checkForUpdates(false, true);
        }
    }

    /**
     * Runs on a background thread and hands the work to the main-looper handler. Clearing the
     * handler first debounces bursts: only the last event within 500 ms runs the UI task.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(ScanEvent event) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new HomeUiTask(13, this), 500L);
    }

    /**
     * Runs on the main thread in posting order. A connect request reattaches to the running scan
     * with null arguments, and a loaded quarantine only refreshes the icon counts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(StringHolder data) {
        if (data.value.equals("event_connect_to_scan_service")) {
            startScanService(null, null);
        } else if (data.value.equals("event_loaded_quarantine")) {
            updateMenuIcons(false);
        }
    }
}
