/*
 * Shows scan results as a RecyclerView list with four row kinds: ad cards, threatening apps,
 * quarantined files, and two notice cards ("never scanned" and "cloud outdated"). Each Item holds
 * either an ItemInfo or a Match, plus a ViewType whose integer drives both getItemViewType and
 * onCreateViewHolder, so the enum values and the switch branches must stay in step. Row buttons
 * lead to confirm dialogs that are gated by preference flags; confirmed actions go through
 * removeItem and callbacks on Home. showNext uses the shared index and loading fields to pass rows
 * one at a time to Home for removal, and in Files scope it instead empties the quarantine folder
 * on a background executor. confirmRestore runs the restore of a file off the UI thread and
 * reports the result on the UI thread.
 */
package com.renneza.quatavo.utility.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.async.CallbackTask;
import app.async.ExecutorUtils;
import app.dialog.CustomDialogBuilder;
import app.dialog.DialogAdapterClickListener;
import app.dialog.MultiActionClickListener;
import app.scan2.AppMatch;
import app.scan2.FileMatch;
import app.scan2.Match;
import app.util.AndroidUtils;
import app.util.ItemInfo;
import app.util.StatisticsWriter;
import billing.AppPreferences;
import scan.FileUtils;
import scan.rules.Rule;
import scan.rules.ThreatInfo2;
import ui.common.ProgressDialogBuilder;
import app.scan.ThreatScanner;
import localization.LocaleHelper;

import com.google.android.flexbox.FlexboxLayout;
import com.renneza.quatavo.DeviceStatus;
import com.renneza.quatavo.activity.Home;
import com.renneza.quatavo.R;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * The adapter keeps the caller's list reference rather than a copy, so removeItem and showNext
 * change the caller's list directly. It has three holder classes, and App and File rows share
 * DetailViewHolder.
 */
public final class DetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /* True when the layout runs left to right. */
    public boolean isLtr = true;
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Position of the row that showNext last handed to Home; it only has meaning while loading is
     * true.
     */
    public int index = 0;
    public final ArrayList<Item> items;
    public final Home home;
    public final PackageManager packageManager;
    public final AppPreferences prefs;
    /**
     * Fixed at construction. Files makes showNext clear the quarantine instead of walking rows,
     * and the value also picks which scanner result sets get cleared.
     */
    public final ThreatScanner.ScanScope mode;
    /**
     * True while a showNext removal sequence is in progress; a later call then advances index
     * instead of starting again at 0.
     */
    public boolean loading = false;
    /**
     * Read once when the adapter is built and used to localize tag labels and rule descriptions,
     * so a locale change made afterwards does not reach this adapter.
     */
    public final String language = LocaleHelper.getLanguage();

    public DetailsAdapter(Context context2, ThreatScanner.ScanScope removalMode, ArrayList<Item> items2, Home home2) {
        this.context = context2;
        this.prefs = new AppPreferences(context2);
        this.inflater = LayoutInflater.from(context2);
        this.packageManager = context2.getPackageManager();
        this.mode = removalMode;
        this.items = items2;
        this.home = home2;
        // Any direction other than left-to-right aligns text to END throughout binding.
        this.isLtr = context2.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Returns the ViewType integer (0 to 3) that onCreateViewHolder switches on; an Item whose
        // viewType is null throws here.
        return this.items.get(i).viewType.toInt();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        int itemViewType = getItemViewType(i);
        Context context2 = this.context;
        int i2 = 0;
        // Only the first row gets a 10dp top inset; every other row is set to 0 so recycled
        // holders lose any earlier inset.
        int dpToPx = i == 0 ? AndroidUtils.dpToPx(context2, 10.0d) : 0;
        ArrayList<Item> arrayList = this.items;
        // The last row gets 80dp of bottom room, or 10dp if it is an ad row. In a one-item list
        // the same row gets both the top and the bottom inset.
        if (i == arrayList.size() - 1) {
            i2 = AndroidUtils.dpToPx(context2, itemViewType != 0 ? 80.0d : 10.0d);
        }
        holder.itemView.setPadding(0, dpToPx, 0, i2);
        if (itemViewType == 0) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            ItemInfo itemInfo = arrayList.get(i).ad;
            adViewHolder.icon.setImageResource(itemInfo.iconRes);
            adViewHolder.title.setText(itemInfo.title);
            adViewHolder.title.setGravity(isLtr ? Gravity.START : Gravity.END);
            adViewHolder.subtitle.setText(itemInfo.description);
            adViewHolder.subtitle.setGravity(isLtr ? Gravity.START : Gravity.END);
            // Both ad buttons get the same listener with action code 3 and the same ItemInfo.
            adViewHolder.primaryButton.setOnClickListener(new app.permission.ui.ActionClickListener2(this, 3, itemInfo));
            // 8 is View.GONE, so ad cards show only the primary button.
            adViewHolder.secondaryButton.setVisibility(8);
            adViewHolder.secondaryButton.setOnClickListener(new app.permission.ui.ActionClickListener2(this, 3, itemInfo));
        } else if (itemViewType == 3) {
            // Notice rows share the accent orange color for title and icon tint; the match key
            // decides the icon, texts and buttons.
            SettingViewHolder settingViewHolder = (SettingViewHolder) holder;
            Item item = arrayList.get(i);
            Match match = item.match;
            int color = ContextCompat.getColor(context2, R.color.accentOrange);
            settingViewHolder.title.setTextColor(color);
            settingViewHolder.title.setGravity(isLtr ? Gravity.START : Gravity.END);
            settingViewHolder.subtitle.setGravity(isLtr ? Gravity.START : Gravity.END);
            ImageViewCompat.setImageTintList(settingViewHolder.icon, ColorStateList.valueOf(ContextCompat.getColor(context2, R.color.accentOrange)));
            // Only these two keys fill the texts; for any other key just the colors and gravity
            // are set on the recycled holder.
            if (match.getMatchKey().equals("com.renneza.quatavo.never_scanned")) {
                settingViewHolder.icon.setImageResource(R.drawable.never_scanned);
                // Padding is reset to zero because a recycled holder may still carry the 9dp inset
                // from the cloud notice.
                settingViewHolder.icon.setPadding(0, 0, 0, 0);
                // Made visible again because the cloud branch hides the primary button on holders
                // that may be reused here.
                settingViewHolder.primaryButton.setVisibility(0);
                settingViewHolder.title.setText(context2.getString(R.string.never_scanned_title));
                settingViewHolder.subtitle.setText(context2.getString(R.string.never_scanned_text));
                settingViewHolder.primaryButton.setText(context2.getString(R.string.never_scanned_scan));
                // The scan button uses action code 1 with the match, and the dismiss button goes
                // through DetailsClickListener with code 0.
                settingViewHolder.primaryButton.setOnClickListener(new permission.apps.ActionClickListener(this, 1, match));
                settingViewHolder.secondaryButton.setText(context2.getString(R.string.never_scanned_dismiss));
                settingViewHolder.secondaryButton.setOnClickListener(new DetailsClickListener(this, item, match, 0));
            } else if (match.getMatchKey().equals("com.renneza.quatavo.cloud_outdated")) {
                // A 9dp inset on every side shrinks the cloud icon inside its frame.
                int dpToPx2 = AndroidUtils.dpToPx(context2, 9.0d);
                settingViewHolder.icon.setImageResource(R.drawable.cloud_outdated);
                settingViewHolder.icon.setPadding(dpToPx2, dpToPx2, dpToPx2, dpToPx2);
                settingViewHolder.title.setText(context2.getString(R.string.cloud_outdated_title));
                settingViewHolder.subtitle.setText(context2.getString(R.string.cloud_outdated_text));
                settingViewHolder.primaryButton.setVisibility(8);
                settingViewHolder.secondaryButton.setText(context2.getString(R.string.cloud_outdated_button));
                // With the primary button hidden, the cloud notice offers its single action on the
                // secondary button, using the same action code 1 as the scan button.
                settingViewHolder.secondaryButton.setOnClickListener(new permission.apps.ActionClickListener(this, 1, match));
            }
        } else {
            LayoutInflater layoutInflater = this.inflater;
            String str = this.language;
            // Stays true unless one of the conditions below hides the malware-name line.
            boolean showStatus = true;
            if (itemViewType == 1) {
                DetailViewHolder detailViewHolder = (DetailViewHolder) holder;
                PackageManager packageManager2 = this.packageManager;
                Item item = arrayList.get(i);
                AppMatch appMatch = item.match.getAppMatch();
                TextView textView = detailViewHolder.installer;
                RecyclerView recyclerView = detailViewHolder.detailsList;
                detailViewHolder.name.setText(AndroidUtils.getAppLabel(context2, appMatch.getPackageName()));
                detailViewHolder.name.setGravity(isLtr ? Gravity.START : Gravity.END);
                // Name color by severity: warning gives orange, otherwise suspicious gives light
                // red, otherwise red. Warning wins if both flags are set.
                detailViewHolder.name.setTextColor(ContextCompat.getColor(context2, appMatch.isWarning() ? R.color.accentOrange : appMatch.isSuspicious() ? R.color.accentRedLight : R.color.accentRed));
                // Clears chips left on a recycled holder from the row it showed before.
                detailViewHolder.tags.removeAllViews();
                PackageManager packageManager3 = packageManager2;
                // A tag of the wrong type ends the tag list; a broken tag is skipped.
                try {
                    // Localized labels already shown for this row, so two descriptors that
                    // localize to the same text produce only one chip.
                    ArrayList<String> arrayList2 = new ArrayList<>();
                    Iterator<Rule.ThreatDescriptor> it = appMatch.getTags().iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        Rule.ThreatDescriptor threatDescriptor = (Rule.ThreatDescriptor) next;
                        // -1 marks a type outside the four known kinds; such descriptors are
                        // skipped, with no chip.
                        int i3 = -1;
                        try {
                            // Switching on a null type throws NullPointerException. The outer
                            // catch takes it, so only that descriptor is skipped and the loop goes
                            // on.
                            switch (threatDescriptor.getType()) {
                                case INFORMATIVE:
                                    i3 = R.drawable.chip_informative;
                                    break;
                                case WARNING:
                                    i3 = R.drawable.chip_warning;
                                    break;
                                case SUSPICIOUS:
                                    i3 = R.drawable.chip_suspicious;
                                    break;
                                case MALWARE:
                                    i3 = R.drawable.chip_malware;
                                    break;
                            }
                            try {
                                String localize = threatDescriptor.localize(str);
                                if (!(i3 == -1 || arrayList2.contains(localize))) {
                                    // The chip is inflated without a parent and then added to the
                                    // FlexboxLayout, which supplies the layout params.
                                    View inflate = layoutInflater.inflate(R.layout.item_details_tag, null);
                                    inflate.findViewById(R.id.detail_tag).setBackgroundResource(i3);
                                    ((TextView) inflate.findViewById(R.id.detail_tag)).setText(localize);
                                    ((TextView) inflate.findViewById(R.id.detail_tag)).setTextColor(ContextCompat.getColor(context2, R.color.tag_text));
                                    detailViewHolder.tags.addView(inflate);
                                    arrayList2.add(localize);
                                }
                            } catch (NullPointerException ignored) {
                            }
                        } catch (NullPointerException ignored) {
                        }
                    }
                } catch (ClassCastException ignored) {
                }
                detailViewHolder.status.setText(appMatch.getMalwareName());
                detailViewHolder.status.setGravity(isLtr ? Gravity.START : Gravity.END);
                TextView textView2 = detailViewHolder.status;
                // The malware-name line is shown only for a match that is neither warning nor
                // suspicious and that has a non-empty malware name.
                if (appMatch.isWarning() || appMatch.isSuspicious() || appMatch.getMalwareName().isEmpty()) {
                    showStatus = false;
                }
                textView2.setVisibility(showStatus ? 0 : 8);
                // Rule-supplied text comes first. Its {appname} and {packagename} placeholders are
                // filled with the app label and the package name.
                String description = appMatch.getDescription(str);
                if (!description.isEmpty()) {
                    description = description.replace("{appname}", AndroidUtils.getAppLabel(context2, appMatch.getPackageName())).replace("{packagename}", appMatch.getPackageName());
                } else {
                    // With no rule text, the fallback sentence is chosen in this order: nested
                    // files, then malware, then suspicious, then tag-based text.
                    StringBuilder sb = new StringBuilder();
                    if (!appMatch.getNestedFiles().isEmpty()) {
                        // Nested files take priority over the app's own classification, so an app
                        // with nested files gets the nested-files sentence plus malware advice
                        // even if it is only suspicious.
                        description = sb.append(String.format(context2.getString(R.string.desc_nested_files), new Object[]{AndroidUtils.getAppLabel(context2, appMatch.getPackageName())})).append(" ").append(context2.getString(R.string.desc_malware_advice)).toString().trim();
                    } else if (appMatch.isMalware()) {
                        // A malware name containing "not a virus" or "not-a-virus", matched
                        // without regard to case, gets the milder sentence; the malware advice is
                        // still added after it.
                        if (appMatch.getMalwareName().toLowerCase().contains("not a virus") || appMatch.getMalwareName().toLowerCase().contains("not-a-virus")) {
                            sb.append(String.format(context2.getString(R.string.desc_not_a_virus), new Object[]{AndroidUtils.getAppLabel(context2, appMatch.getPackageName())}));
                            sb.append(" ");
                        } else {
                            sb.append(String.format(context2.getString(R.string.desc_malware), new Object[]{AndroidUtils.getAppLabel(context2, appMatch.getPackageName())}));
                            sb.append(" ");
                        }
                        description = sb.append(context2.getString(R.string.desc_malware_advice)).toString().trim();
                    } else if (appMatch.isSuspicious()) {
                        description = sb.append(String.format(context2.getString(R.string.desc_suspicious), new Object[]{AndroidUtils.getAppLabel(context2, appMatch.getPackageName())})).append(" ").append(context2.getString(R.string.desc_suspicious_advice)).toString().trim();
                    } else {
                        // The intro sentence depends on the tag count: 1 tag gives desc_tags_one,
                        // 3 tags give desc_tags_many, and 0 tags give no intro.
                        AbstractCollection<Rule.ThreatDescriptor> tags = appMatch.getTags();
                        if (tags.size() >= 1) {
                            sb.append(String.format(context2.getString(tags.size() > 1 ? R.string.desc_tags_many : R.string.desc_tags_one), new Object[]{AndroidUtils.getAppLabel(context2, appMatch.getPackageName())}));
                            sb.append(" ");
                        }
                        // Each tag's toString is matched against five fixed names, and each match
                        // adds one sentence followed by a space. Unknown names add nothing, and a
                        // null descriptor is skipped by the catch below.
                        for (Rule.ThreatDescriptor descriptor : tags) {
                            try {
                                int reason;
                                switch (descriptor.toString()) {
                                    case "ChinesePorn":
                                        reason = 4;
                                        break;
                                    case "mSpy":
                                        reason = 3;
                                        break;
                                    case "FakeApp":
                                        reason = 0;
                                        break;
                                    case "UntrustedSource":
                                        reason = 2;
                                        break;
                                    case "LotsOfAds":
                                        reason = 1;
                                        break;
                                    default:
                                        reason = -1;
                                        break;
                                }
                                // The reason codes 0 to 4 map to the fake-app, lots-of-ads,
                                // untrusted-source, spy and adult-content strings; -1 adds
                                // nothing.
                                if (reason != 0) {
                                    if (reason != 1) {
                                        if (reason != 2) {
                                            if (reason != 3) {
                                                if (reason == 4) {
                                                    sb.append(context2.getString(R.string.desc_chinese_porn));
                                                    sb.append(" ");
                                                }
                                            } else {
                                                sb.append(context2.getString(R.string.desc_mspy));
                                                sb.append(" ");
                                            }
                                        } else {
                                            sb.append(context2.getString(R.string.desc_untrusted_source));
                                            sb.append(" ");
                                        }
                                    } else {
                                        sb.append(context2.getString(R.string.desc_lots_of_ads));
                                        sb.append(" ");
                                    }
                                } else {
                                    sb.append(context2.getString(R.string.desc_fake_app));
                                    sb.append(" ");
                                }
                            } catch (NullPointerException ignored) {
                            }
                        }
                        if (appMatch.isMalware()) {
                            sb.append(context2.getString(R.string.desc_malware_advice));
                        } else if (appMatch.isSuspicious()) {
                            sb.append(context2.getString(R.string.desc_suspicious_advice));
                        }
                        // Trimming drops the space left after the last appended sentence.
                        description = sb.toString().trim();
                    }
                }
                detailViewHolder.summary.setText(description);
                detailViewHolder.summary.setGravity(isLtr ? Gravity.START : Gravity.END);
                // For app rows the path field shows the package name; the path label keeps
                // whatever text the holder already has.
                detailViewHolder.path.setText(appMatch.getPackageName());
                try {
                    // getInstallerPackageName returns null when no installer is recorded and
                    // throws when the package is not installed. Both cases, and a blank name, show
                    // the "unknown" string.
                    String installer = packageManager3.getInstallerPackageName(appMatch.getPackageName());
                    String trim = installer == null ? "" : installer.trim();
                    if (trim.isEmpty()) {
                        trim = context2.getString(R.string.details_installer_unknown);
                    }
                    textView.setText(trim);
                } catch (Exception ignored) {
                    textView.setText(context2.getString(R.string.details_installer_unknown));
                }
                detailViewHolder.sha256.setText(appMatch.getSha256());
                // The hash rows are hidden when the match carries an empty hash. The same applies
                // to MD5 below.
                detailViewHolder.sha256Row.setVisibility(appMatch.getSha256().isEmpty() ? 8 : 0);
                detailViewHolder.md5.setText(appMatch.getMd5());
                detailViewHolder.md5Row.setVisibility(appMatch.getMd5().isEmpty() ? 8 : 0);
                // The date rows are shown again because file rows and the failure path below hide
                // them on holders that may be reused.
                detailViewHolder.updatedRow.setVisibility(0);
                detailViewHolder.installedRow.setVisibility(0);
                // A default icon is set first, so a failed lookup leaves a neutral icon instead of
                // the previous row's.
                detailViewHolder.icon.setImageDrawable(packageManager3.getDefaultActivityIcon());
                try {
                    // If the app is gone, getApplicationIcon or getPackageInfo throws; the catch
                    // then hides both date rows and keeps the default icon.
                    detailViewHolder.icon.setImageDrawable(packageManager3.getApplicationIcon(appMatch.getPackageName()));
                    PackageInfo packageInfo = context2.getPackageManager().getPackageInfo(appMatch.getPackageName(), 0);
                    detailViewHolder.updatedDate.setText(AndroidUtils.DateHelper.formatDateTime(context2, packageInfo.lastUpdateTime));
                    detailViewHolder.installedDate.setText(AndroidUtils.DateHelper.formatDateTime(context2, packageInfo.firstInstallTime));
                } catch (Throwable ignored) {
                    detailViewHolder.updatedRow.setVisibility(8);
                    detailViewHolder.installedRow.setVisibility(8);
                }
                detailViewHolder.detailsPanel.setVisibility(appMatch.getNestedFiles().isEmpty() ? 8 : 0);
                try {
                    if (appMatch.getNestedFiles().isEmpty()) {
                        detailViewHolder.detailsPanel.setVisibility(8);
                        recyclerView.setVisibility(8);
                    } else {
                        // No item animator is used for the nested list, which gets a new layout
                        // manager and adapter on every bind.
                        recyclerView.setItemAnimator(null);
                        recyclerView.setLayoutManager(new LinearLayoutManager(context2));
                        PreviewAdapter previewAdapter = new PreviewAdapter(context2, appMatch.getNestedFiles());
                        recyclerView.setAdapter(previewAdapter);
                        // The panel and list are shown only when the preview adapter actually has
                        // rows; an empty adapter or an exception hides both.
                        recyclerView.setVisibility(previewAdapter.getItemCount() == 0 ? 8 : 0);
                        detailViewHolder.detailsPanel.setVisibility(previewAdapter.getItemCount() == 0 ? 8 : 0);
                    }
                } catch (Throwable ignored) {
                    detailViewHolder.detailsPanel.setVisibility(8);
                    recyclerView.setVisibility(8);
                }
                // For this app's own package the primary and secondary buttons are hidden; the
                // tertiary button always gets its listener.
                detailViewHolder.primaryButton.setVisibility(appMatch.getPackageName().equals(context2.getPackageName()) ? 8 : 0);
                // App rows use code 1 for ItemClickListener and ItemOpenListener; file rows below
                // use code 0 for both.
                detailViewHolder.primaryButton.setOnClickListener(new ItemClickListener(this, item, 1));
                detailViewHolder.secondaryButton.setVisibility(appMatch.getPackageName().equals(context2.getPackageName()) ? 8 : 0);
                detailViewHolder.secondaryButton.setOnClickListener(new app.permission.ui.ActionClickListener2(this, 2, item));
                detailViewHolder.tertiaryButton.setOnClickListener(new ItemOpenListener(this, item, 1));
                return;
            } else if (itemViewType == 2) {
                DetailViewHolder detailViewHolder2 = (DetailViewHolder) holder;
                Item item2 = arrayList.get(i);
                FileMatch fileMatch = item2.match.getFileMatch();
                // File rows get a fixed file icon, tinted by the same severity order as the name:
                // warning, then suspicious, then malware.
                detailViewHolder2.icon.setImageResource(R.mipmap.ic_file_threat);
                ImageViewCompat.setImageTintList(detailViewHolder2.icon, ColorStateList.valueOf(ContextCompat.getColor(context2, fileMatch.isWarning() ? R.color.accentOrange : fileMatch.isSuspicious() ? R.color.accentRedLight : R.color.accentRed)));
                detailViewHolder2.name.setText(fileMatch.getFileName());
                detailViewHolder2.name.setGravity(isLtr ? Gravity.START : Gravity.END);
                detailViewHolder2.name.setTextColor(ContextCompat.getColor(context2, fileMatch.isWarning() ? R.color.accentOrange : fileMatch.isSuspicious() ? R.color.accentRedLight : R.color.accentRed));
                detailViewHolder2.tags.removeAllViews();
                // A tag of the wrong type ends the tag list; a broken tag is skipped.
                try {
                    ArrayList<String> arrayList3 = new ArrayList<>();
                    // Unlike the app branch, the type switch and localize share one try here, so a
                    // null type or a failure in localize skips just that tag.
                    Iterator<ThreatInfo2> it2 = fileMatch.getTagInfos().iterator();
                    while (it2.hasNext()) {
                        ThreatInfo2 next2 = it2.next();
                        try {
                            int i4 = -1;
                            switch (next2.getType()) {
                                case INFORMATIVE:
                                    i4 = R.drawable.chip_informative;
                                    break;
                                case WARNING:
                                    i4 = R.drawable.chip_warning;
                                    break;
                                case SUSPICIOUS:
                                    i4 = R.drawable.chip_suspicious;
                                    break;
                                case MALWARE:
                                    i4 = R.drawable.chip_malware;
                                    break;
                            }
                            String localize2 = next2.localize(str);
                            if (i4 != -1 && !arrayList3.contains(localize2)) {
                                View inflate2 = layoutInflater.inflate(R.layout.item_details_tag, null);
                                inflate2.findViewById(R.id.detail_tag).setBackgroundResource(i4);
                                ((TextView) inflate2.findViewById(R.id.detail_tag)).setText(localize2);
                                ((TextView) inflate2.findViewById(R.id.detail_tag)).setTextColor(ContextCompat.getColor(context2, R.color.tag_text));
                                detailViewHolder2.tags.addView(inflate2);
                                arrayList3.add(localize2);
                            }
                        } catch (NullPointerException ignored) {
                        }
                    }
                } catch (ClassCastException ignored) {
                }
                String malwareName = fileMatch.getMalwareName();
                // A malware match with no name shows the generic "Trojan/Malware" label rather
                // than an empty status line.
                if (malwareName.isEmpty() && fileMatch.isMalware()) {
                    malwareName = "Trojan/Malware";
                }
                detailViewHolder2.status.setText(malwareName);
                detailViewHolder2.status.setGravity(isLtr ? Gravity.START : Gravity.END);
                detailViewHolder2.status.setVisibility(fileMatch.isWarning() || fileMatch.isSuspicious() || malwareName.isEmpty() ? 8 : 0);
                String description2 = fileMatch.getDescription(str);
                if (!description2.isEmpty()) {
                    // File matches have no app label lookup, so {appname} is filled with the
                    // package name, like {packagename}.
                    description2 = description2.replace("{filename}", fileMatch.getFileName()).replace("{filepath}", fileMatch.getFilePath()).replace("{appname}", fileMatch.getPackageName()).replace("{packagename}", fileMatch.getPackageName());
                } else {
                    // This check uses the raw malware name from the match, not the generic label
                    // set above.
                    if (fileMatch.getMalwareName().toLowerCase().contains("not a virus") || fileMatch.getMalwareName().toLowerCase().contains("not-a-virus")) {
                        description2 = (String.format(context2.getString(R.string.desc_not_a_virus), new Object[]{fileMatch.getFileName()}) + " " + context2.getString(R.string.desc_malware_advice)).trim();
                    } else {
                        // Any other file gets the generic file-malware sentence, whatever its
                        // severity, and no advice text.
                        description2 = String.format(context2.getString(R.string.desc_file_malware), new Object[]{fileMatch.getFileName()});
                    }
                }
                detailViewHolder2.summary.setText(description2);
                detailViewHolder2.summary.setGravity(isLtr ? Gravity.START : Gravity.END);
                detailViewHolder2.sha256.setText(fileMatch.getSha256());
                detailViewHolder2.sha256Row.setVisibility(fileMatch.getSha256().isEmpty() ? 8 : 0);
                detailViewHolder2.md5.setText(fileMatch.getMd5());
                detailViewHolder2.md5Row.setVisibility(fileMatch.getMd5().isEmpty() ? 8 : 0);
                detailViewHolder2.pathLabel.setText(context2.getString(R.string.details_path));
                detailViewHolder2.path.setText(fileMatch.getFilePath());
                // Size, dates and the nested panel do not apply to files and are hidden on each
                // file bind.
                detailViewHolder2.sizeRow.setVisibility(8);
                detailViewHolder2.updatedRow.setVisibility(8);
                detailViewHolder2.installedRow.setVisibility(8);
                detailViewHolder2.detailsPanel.setVisibility(8);
                // The file row relabels the primary button as restore and the tertiary button as
                // delete, and hides the secondary button.
                detailViewHolder2.primaryButton.setText(context2.getString(R.string.details_restore));
                detailViewHolder2.primaryButton.setVisibility(0);
                detailViewHolder2.primaryButton.setOnClickListener(new ItemClickListener(this, item2, 0));
                detailViewHolder2.secondaryButton.setVisibility(8);
                detailViewHolder2.tertiaryButton.setText(context2.getString(R.string.details_delete));
                detailViewHolder2.tertiaryButton.setVisibility(0);
                detailViewHolder2.tertiaryButton.setOnClickListener(new ItemOpenListener(this, item2, 0));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = this.inflater;
        // App and File rows share one layout and holder; any value outside 0 to 3 throws
        // IllegalArgumentException.
        if (i == 0) {
            return new AdViewHolder(layoutInflater.inflate(R.layout.item_details_ad, viewGroup, false));
        } else if (i == 1 || i == 2) {
            return new DetailViewHolder(layoutInflater.inflate(R.layout.item_details_row, viewGroup, false));
        } else {
            if (i == 3) {
                return new SettingViewHolder(layoutInflater.inflate(R.layout.item_details_setting, viewGroup, false));
            }
            throw new IllegalArgumentException("Missing ViewType for " + DetailsAdapter.class.getSimpleName() + ".");
        }
    }

    /**
     * Only acts on items with an app match. Until the "hint_monitor" flag is true, it shows a
     * confirm dialog whose HintDialogListener (code 0) handles the choice. After that, it shows a
     * warning if the monitor is not ready, and otherwise removes the row, drops the key from the
     * scanner and tells Home to ignore it with true.
     */
    public final void confirmMonitor(Item item) {
        if (item.match != null && item.match.hasAppMatch()) {
            if (!this.prefs.preferences.getBoolean("hint_monitor", false)) {
                // The match key is passed to getAppLabel as the package name for the dialog text.
                showConfirmDialog(this.context.getString(R.string.details_monitor), String.format(this.context.getString(R.string.details_monitor_text), new Object[]{AndroidUtils.getAppLabel(this.context, item.match.getMatchKey())}), this.context.getString(R.string.details_monitor), new HintDialogListener(this, item, 0));
            } else if (!DeviceStatus.instance.monitorReady) {
                CustomDialogBuilder customDialogBuilder = new CustomDialogBuilder(this.context);
                customDialogBuilder.showTitleText(this.context.getString(R.string.warning));
                customDialogBuilder.showMessageText(this.context.getString(R.string.details_monitor_not_ready));
                customDialogBuilder.addDismissButton(android.R.string.ok);
                customDialogBuilder.showDialog();
            } else {
                removeItem(item, true);
                Home home2 = this.home;
                if (home2 != null) {
                    home2.ignoreItem(item.match, true);
                }
            }
        }
    }

    /**
     * Same flow as confirmMonitor with the "hint_whitelist" flag and HintDialogListener code 1,
     * but without the readiness check; Home is told false instead of true.
     */
    public final void confirmWhitelist(Item item) {
        if (item.match != null && item.match.hasAppMatch()) {
            if (!this.prefs.preferences.getBoolean("hint_whitelist", false)) {
                Context context2 = this.context;
                showConfirmDialog(context2.getString(R.string.details_whitelist), String.format(context2.getString(R.string.details_whitelist_text), new Object[]{AndroidUtils.getAppLabel(context2, item.match.getMatchKey())}), context2.getString(R.string.details_whitelist), new HintDialogListener(this, item, 1));
                return;
            }
            removeItem(item, true);
            Home home2 = this.home;
            if (home2 != null) {
                home2.ignoreItem(item.match, false);
            }
        }
    }

    /**
     * Returns true only when a row was handed to Home.handleRemove. In Files scope it starts the
     * quarantine wipe and returns false at once; the work finishes in onPostExecute.
     */
    public final boolean showNext() {
        if (!this.loading) {
            this.loading = true;
            this.index = 0;
            // Files scope wipes the whole quarantine rather than stepping through rows.
            if (this.mode == ThreatScanner.ScanScope.Files) {
                ProgressDialogBuilder progressDialogBuilder = new ProgressDialogBuilder(this.context);
                progressDialogBuilder.setMessageText(this.context.getString(R.string.details_deleting_quarantine));
                progressDialogBuilder.showDialog();
                ExecutorUtils.FixedPoolExecutor fixedPoolExecutor = new ExecutorUtils.FixedPoolExecutor();
                fixedPoolExecutor.mKeyID = "delete-file";
                fixedPoolExecutor.execute(new CallbackTask() {
                    @Override
                    public final Object doInBackground() {
                        // The quarantine folder sits in the app's files directory and is created
                        // if missing before its contents are deleted.
                        File file = new File(DetailsAdapter.this.context.getFilesDir(), "Quarantine");
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        AndroidUtils.deleteRecursively(file, false);
                        ThreatScanner manager = DeviceStatus.instance.getThreatScanner();
                        ThreatScanner.ScanScope removalMode = DetailsAdapter.this.mode;
                        ThreatScanner.ScanScope removalMode2 = ThreatScanner.ScanScope.Both;
                        ThreatScanner.Results fileRemover = manager.fileResults;
                        ThreatScanner.Results appRemover = manager.appResults;
                        // Clears the result sets that match the mode, then save() persists the
                        // emptied results.
                        if (removalMode == removalMode2) {
                            appRemover.clear();
                            fileRemover.clear();
                        } else if (removalMode == ThreatScanner.ScanScope.Apps) {
                            appRemover.clear();
                        } else if (removalMode == ThreatScanner.ScanScope.Files) {
                            fileRemover.clear();
                        }
                        manager.save();
                        // items is emptied on the UI thread in onPostExecute, together with the
                        // adapter notification.
                        return null;
                    }

                    @Override
                    @SuppressLint({"NotifyDataSetChanged"})
                    public final void onPostExecute(Object obj) {
                        // Clearing the list and notifying must happen together on the UI thread,
                        // so the RecyclerView never sees a size change it was not told about.
                        DetailsAdapter.this.items.clear();
                        DetailsAdapter.this.notifyDataSetChanged();
                        progressDialogBuilder.dismissDialog();
                        Home home2 = DetailsAdapter.this.home;
                        if (home2 != null) {
                            home2.refreshPanel();
                            try {
                                // Cancels all of the app's notifications; any exception here is
                                // ignored so the rest of the cleanup still runs.
                                NotificationManagerCompat.from(home2).cancelAll();
                            } catch (Exception ignored) {
                            }
                            StatisticsWriter.recordStatistics(home2, home2.getString(R.string.statistic_quarantine_cleared));
                            home2.onUninstallResult(DetailsAdapter.this, 330, Activity.RESULT_OK);
                        }
                    }
                });
            } else if (this.items.size() > 0) {
                Item item = this.items.get(this.index);
                Home home2 = this.home;
                if (home2 != null) {
                    home2.handleRemove(item, false);
                }
                return true;
            } else {
                resetState();
            }
        } else {
            // A repeat call moves on by one. With 3 rows and no removals, calls hand over rows 0,
            // 1 and 2. The fourth call reaches index 3, which equals the size of 3, so it resets
            // and starts again from row 0. If Home removes each row, 3 rows become 2 and the
            // second call picks up what now sits at index 1.
            this.index++;
            if (this.index < this.items.size()) {
                Item item2 = this.items.get(this.index);
                Home home3 = this.home;
                if (home3 != null) {
                    home3.handleRemove(item2, false);
                }
                return true;
            } else if (this.items.size() > 0) {
                resetState();
                return showNext();
            } else {
                resetState();
            }
        }
        return false;
    }

    public final void openUrl(String str) {
        CustomDialogBuilder customDialogBuilder = new CustomDialogBuilder(this.context);
        customDialogBuilder.showTitleText("Examplesoft");
        customDialogBuilder.showMessageText(String.format(this.context.getString(R.string.details_leave_app), new Object[]{str.replace("https://www.", "")}));
        customDialogBuilder.addDismissButton(android.R.string.cancel);
        customDialogBuilder.addNegativeButton(android.R.string.yes, new MultiActionClickListener(this, 1, str));
        customDialogBuilder.showDialog();
    }

    /**
     * indexOf uses Item.equals, so any Item with the same view type and match key is removed, even
     * a different instance. A missing item does nothing.
     */
    public final void removeItem(Item item, boolean dropFromScanner) {
        int indexOf = this.items.indexOf(item);
        if (indexOf >= 0) {
            this.items.remove(indexOf);
            // Only when dropFromScanner is true is the match key also dropped from the removal manager.
            if (dropFromScanner && item.match != null) {
                DeviceStatus.instance.getThreatScanner().remove(item.match.getMatchKey());
            }
            // Neighbours are rebound because padding depends on position. Removing row 0 gives the
            // new first row its top inset. Removing the last row of 3 leaves a size of 2, equal to
            // the old index, so row 1 is rebound to get the bottom inset.
            notifyItemRangeRemoved(indexOf, 1);
            if (indexOf == 0 && !this.items.isEmpty()) {
                notifyItemChanged(0);
            }
            if (indexOf > 0 && indexOf == this.items.size()) {
                notifyItemChanged(indexOf - 1);
            }
        }
    }

    /**
     * Ends a showNext sequence so the next call starts over at row 0.
     */
    public final void resetState() {
        this.index = 0;
        this.loading = false;
    }

    /**
     * Only items with a file match can be restored. Until "hint_restore" is true, a confirm dialog
     * with RestoreDialogListener code 0 is shown instead of restoring.
     */
    public final void confirmRestore(Item item) {
        if (item.match != null) {
            if (!item.match.hasFileMatch()) {
                return;
            }
            if (!this.prefs.preferences.getBoolean("hint_restore", false)) {
                Context context2 = this.context;
                showConfirmDialog(context2.getString(R.string.details_restore), String.format(context2.getString(R.string.details_restore_text), new Object[]{item.match.getFileMatch().getFileName()}), context2.getString(R.string.details_restore), new RestoreDialogListener(this, item, 0));
                return;
            }
            ProgressDialogBuilder progressDialogBuilder = new ProgressDialogBuilder(this.context);
            progressDialogBuilder.setMessageText(String.format(this.context.getString(R.string.details_restoring), new Object[]{item.match.getFileMatch().getFileName()}));
            progressDialogBuilder.showDialog();
            // The restore runs on a background executor while a progress dialog naming the file
            // stays open.
            ExecutorUtils.FixedPoolExecutor fixedPoolExecutor = new ExecutorUtils.FixedPoolExecutor();
            fixedPoolExecutor.mKeyID = "restore-file";
            fixedPoolExecutor.execute(new Owner(this) {
                @Override
                public final Object doInBackground() {
                    // Records whether the path was already whitelisted. If it was not, the match
                    // is marked not ignored before restoring, and the whitelist entry is removed
                    // again if the restore fails. A failed restore therefore leaves the whitelist
                    // as it was.
                    boolean c = DeviceStatus.instance.getWhitelist().isWhitelisted(null, item.match.getFileMatch().getFilePath());
                    if (!c) {
                        DeviceStatus.instance.getWhitelist().setIgnored(item.match, false);
                    }
                    FileMatch.Result restore = item.match.getFileMatch().restore(DetailsAdapter.this.context);
                    if (restore != FileMatch.Result.SUCCESS && !c) {
                        DeviceStatus.instance.getWhitelist().remove(item.match.getFileMatch().getFilePath());
                    }
                    // The FileMatch.Result is passed to onPostExecute on the UI thread.
                    return restore;
                }

                @Override
                public final void onPostExecute(Object obj) {
                    FileMatch.Result result = (FileMatch.Result) obj;
                    progressDialogBuilder.dismissDialog();
                    if (result == FileMatch.Result.SUCCESS) {
                        // On success the row is removed and its key dropped from the scanner
                        // before Home reports the item as ignored.
                        DetailsAdapter.this.removeItem(item, true);
                        if (DetailsAdapter.this.home != null) {
                            DetailsAdapter.this.home.showIgnoredMessage(item.match);
                        }
                    } else if (result == FileMatch.Result.MISSING_ROOT) {
                        CustomDialogBuilder customDialogBuilder = new CustomDialogBuilder(DetailsAdapter.this.context);
                        View dialogView = customDialogBuilder.view;
                        Context context2 = DetailsAdapter.this.context;
                        customDialogBuilder.showTitleText(context2.getString(R.string.details_restore_missing_title));
                        customDialogBuilder.showMessageText(String.format(context2.getString(R.string.details_restore_missing_text), new Object[]{item.match.getFileMatch().getFilePath()}));
                        customDialogBuilder.addNegativeButton(android.R.string.ok, (DialogInterface.OnClickListener) null);
                        String string = context2.getString(R.string.details_choose_folder);
                        DialogClickListener dialogClickListener = new DialogClickListener(this, progressDialogBuilder, item, fixedPoolExecutor, result, 0);
                        // The button bar and the third button are made visible, labelled and wired
                        // by hand through the dialog's view.
                        dialogView.findViewById(R.id.dialog_buttons).setVisibility(0);
                        dialogView.findViewById(R.id.dialog_button_third).setVisibility(0);
                        ((Button) dialogView.findViewById(R.id.dialog_button_third)).setText(string);
                        dialogView.findViewById(R.id.dialog_button_third).setOnClickListener(new DialogAdapterClickListener(customDialogBuilder, dialogClickListener));
                        customDialogBuilder.showDialog();
                    } else {
                        // Any other result only shows a short failure toast.
                        Context context3 = DetailsAdapter.this.context;
                        AndroidUtils.ToastHelper.showToast(context3, context3.getString(R.string.details_restore_failed));
                    }
                }
            });
        }
    }

    /**
     * Cancel just closes the dialog; the confirm button, labelled with str3, runs the given
     * listener.
     */
    public final void showConfirmDialog(String str, String str2, String str3, DialogInterface.OnClickListener onClickListener) {
        CustomDialogBuilder customDialogBuilder = new CustomDialogBuilder(this.context);
        customDialogBuilder.showTitleText(str);
        customDialogBuilder.showMessageText(str2);
        customDialogBuilder.addDismissButton(android.R.string.cancel);
        customDialogBuilder.addNegativeButtonText(str3, onClickListener);
        customDialogBuilder.showDialog();
    }

    public interface DetailsMarker {
    }

    /**
     * The background restore of one row; the folder-picker dialog it may open reads the adapter
     * from it.
     */
    public abstract static class Owner extends CallbackTask {
        /**
         * The adapter whose row this task restores.
         */
        public final DetailsAdapter adapter;

        public Owner(DetailsAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /**
     * Holds the ad card views; its secondary button field is bound to the tertiary button id in
     * the layout.
     */
    public static final class AdViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView icon;
        public final Button primaryButton;
        public final Button secondaryButton;
        public final TextView subtitle;
        public final TextView title;

        public AdViewHolder(View view) {
            super(view);
            this.icon = (AppCompatImageView) view.findViewById(R.id.detail_icon);
            this.title = (TextView) view.findViewById(R.id.detail_name);
            this.subtitle = (TextView) view.findViewById(R.id.detail_summary);
            this.primaryButton = (Button) view.findViewById(R.id.item_button_primary);
            this.secondaryButton = (Button) view.findViewById(R.id.item_button_tertiary);
        }
    }

    /**
     * Shared by App and File rows. Some views, such as the date rows, the nested list and the
     * installer, are filled only for apps.
     */
    public static final class DetailViewHolder extends RecyclerView.ViewHolder {
        public final TextView md5;
        public final RelativeLayout md5Row;
        public final AppCompatImageView icon;
        public final TextView installedDate;
        public final RelativeLayout installedRow;
        public final TextView installer;
        public final TextView name;
        public final Button primaryButton;
        public final Button secondaryButton;
        public final RelativeLayout sizeRow;
        public final TextView path;
        public final TextView pathLabel;
        public final Button tertiaryButton;
        public final FlexboxLayout tags;
        public final TextView status;
        public final TextView summary;
        public final TextView updatedDate;
        public final RelativeLayout updatedRow;
        public final TextView sha256;
        public final RelativeLayout sha256Row;
        public final LinearLayout detailsPanel;
        public final RecyclerView detailsList;

        public DetailViewHolder(View view) {
            super(view);
            this.icon = (AppCompatImageView) view.findViewById(R.id.detail_icon);
            this.name = (TextView) view.findViewById(R.id.detail_name);
            this.status = (TextView) view.findViewById(R.id.detail_status);
            this.tags = (FlexboxLayout) view.findViewById(R.id.detail_tags);
            this.summary = (TextView) view.findViewById(R.id.detail_summary);
            this.path = (TextView) view.findViewById(R.id.detail_path);
            this.pathLabel = (TextView) view.findViewById(R.id.detail_path_label);
            this.installer = (TextView) view.findViewById(R.id.detail_installer);
            this.sha256 = (TextView) view.findViewById(R.id.detail_sha256);
            this.updatedDate = (TextView) view.findViewById(R.id.detail_updated);
            this.installedDate = (TextView) view.findViewById(R.id.detail_installed);
            this.md5 = (TextView) view.findViewById(R.id.detail_md5);
            this.md5Row = (RelativeLayout) view.findViewById(R.id.detail_md5_row);
            this.sha256Row = (RelativeLayout) view.findViewById(R.id.detail_sha256_row);
            this.updatedRow = (RelativeLayout) view.findViewById(R.id.detail_updated_row);
            this.installedRow = (RelativeLayout) view.findViewById(R.id.detail_installed_row);
            this.sizeRow = (RelativeLayout) view.findViewById(R.id.detail_size_row);
            this.primaryButton = (Button) view.findViewById(R.id.item_button_primary);
            this.secondaryButton = (Button) view.findViewById(R.id.item_button_secondary);
            this.tertiaryButton = (Button) view.findViewById(R.id.item_button_tertiary);
            this.detailsPanel = (LinearLayout) view.findViewById(R.id.detail_nested_panel);
            this.detailsList = (RecyclerView) view.findViewById(R.id.detail_nested_list);
        }
    }

    /**
     * An Ad row uses the ad field; every other view type uses match, and equals and hashCode
     * depend on that split.
     */
    public static final class Item {
        public ItemInfo ad;
        public Match match;
        public ViewType viewType;

        /**
         * The integers must match the cases in onCreateViewHolder and onBindViewHolder: 0 ad, 1
         * app, 2 file, 3 notice.
         */
        public enum ViewType {
            Ad(0),
            App(1),
            File(2),
            Setting(3);
            
            private final int value;

            private ViewType(int i) {
                this.value = i;
            }

            public int toInt() {
                return this.value;
            }
        }

        /**
         * The rows of a list of results; the "never scanned" and "cloud outdated" notices become
         * Setting rows.
         */
        public static ArrayList<Item> itemsOf(ArrayList<Match> matches) {
            // Builds one row per match in the same order; the two notice keys have their App or
            // File type replaced by Setting.
            ArrayList<Item> items = new ArrayList<>();
            for (Match match : matches) {
                Item item = of(match);
                String key = match.getMatchKey();
                if (key.equals("com.renneza.quatavo.never_scanned") || key.equals("com.renneza.quatavo.cloud_outdated"))
                    item.viewType = ViewType.Setting;
                items.add(item);
            }
            return items;
        }

        public static Item of(Match match2) {
            Item item = new Item();
            item.match = match2;
            // Gives App when the match has an app match and File otherwise; Ad and Setting rows
            // are never made here.
            item.viewType = match2.hasAppMatch() ? ViewType.App : ViewType.File;
            return item;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            Item item = (Item) obj;
            // Rows of different view types are never equal, even with the same key.
            if (this.viewType != item.viewType) {
                return false;
            }
            if (this.viewType == ViewType.Ad) {
                return Objects.equals(this.ad, item.ad);
            }
            // For Setting, App and File rows, equality is by match key only. Two App items with
            // key "x" are equal even if their Match objects differ, which removeItem relies on
            // through indexOf.
            if (this.viewType == ViewType.Setting) {
                return this.match.getMatchKey().equals(item.match.getMatchKey());
            }
            if (this.viewType == ViewType.App) {
                return this.match.getMatchKey().equals(item.match.getMatchKey());
            }
            if (this.viewType == ViewType.File) {
                return this.match.getMatchKey().equals(item.match.getMatchKey());
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Agrees with equals: the hash uses the match key, or the ad when there is no match,
            // together with the view type.
            return Objects.hash(this.match == null ? this.ad : this.match.getMatchKey(), this.viewType);
        }

        @Override
        public String toString() {
            return "Items{ad=" + this.ad + ", match=" + this.match + ", viewType=" + this.viewType + '}';
        }
    }

    /**
     * Holds the notice card views; as in AdViewHolder, the secondary button field is bound to the
     * tertiary button id.
     */
    public static final class SettingViewHolder extends RecyclerView.ViewHolder {
        public final AppCompatImageView icon;
        public final Button primaryButton;
        public final Button secondaryButton;
        public final TextView subtitle;
        public final TextView title;

        public SettingViewHolder(View view) {
            super(view);
            this.icon = (AppCompatImageView) view.findViewById(R.id.detail_icon);
            this.title = (TextView) view.findViewById(R.id.detail_name);
            this.subtitle = (TextView) view.findViewById(R.id.detail_summary);
            this.primaryButton = (Button) view.findViewById(R.id.item_button_primary);
            this.secondaryButton = (Button) view.findViewById(R.id.item_button_tertiary);
        }
    }
}
