/*
 * Holds the fixed set of first-launch pager pages, plus the permission, policy and upgrade
 * fragments that the pager itself does not list. The permission page reads storage or all-files
 * access on each resume, keeps its checkboxes in step, and reports the grant matching the device's
 * API level to a callback. The policy page links its terms and privacy text to ActivityTerms. Both
 * of those pages run two endlessly spinning images that are started in onCreateView and cancelled
 * in onDestroyView.
 */
package com.renneza.quatavo.utility.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.textfield.ErrorHandler;
import app.util.AndroidUtils;
import scan.FileUtils;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityFirstlaunch;
import com.renneza.quatavo.activity.ActivityTerms;

import java.util.ArrayList;
import java.util.Arrays;

public final class TabsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Always starts with the four FirstLaunchPage fragments, in order; getItem returns these same
     * instances instead of creating new ones.
     */
    public final ArrayList<Fragment> pages;

    public TabsPagerAdapter(FragmentManager fm) {
        // Only the page in view is resumed, so the permission page reports its grants when shown.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        pages = new ArrayList<>(Arrays.asList(
                new FirstLaunchPage1(),
                new FirstLaunchPage2(),
                new FirstLaunchPage3(),
                new FirstLaunchPage4()));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position);
    }

    /**
     * Permission page: on API 30 (R) and above only the all-files-access row is relevant, below
     * that only the storage permission row.
     */
    public static class PermissionFragment extends Fragment {
        public LinearLayout storageRow, usageRow;
        public AppCompatCheckBox storageCheck, usageCheck;
        public ActivityFirstlaunch.PermissionCallback callback;
        /**
         * Kept so onDestroyView can stop the infinite animations, which would otherwise keep
         * running on a detached view.
         */
        private ObjectAnimator lowerAnim, upperAnim;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_permission, container, false);

            ImageView rightLower = view.findViewById(R.id.right_lower);
            ImageView rightUpper = view.findViewById(R.id.right_upper);
            // The two images turn in opposite directions at different speeds: the lower one goes 0
            // to 360 degrees every 5000 ms, the upper one 360 to 0 every 3500 ms, both linear and
            // repeating forever.
            lowerAnim = ObjectAnimator.ofFloat(rightLower, View.ROTATION, 0, 360);
            lowerAnim.setDuration(5000);
            lowerAnim.setRepeatCount(ValueAnimator.INFINITE);
            lowerAnim.setInterpolator(new LinearInterpolator());
            lowerAnim.start();
            upperAnim = ObjectAnimator.ofFloat(rightUpper, View.ROTATION, 360, 0);
            upperAnim.setDuration(3500);
            upperAnim.setRepeatCount(ValueAnimator.INFINITE);
            upperAnim.setInterpolator(new LinearInterpolator());
            upperAnim.start();

            // Each listener is shared by a row's checkbox and its text, so tapping either one
            // triggers the same action.
            ViewClickListener storageListener = new ViewClickListener(1, this);
            FirstLaunchPageClickListener usageListener = new FirstLaunchPageClickListener(1, this);
            view.findViewById(R.id.helperButton).setOnClickListener(new FirstLaunchPageClickListener(7, this));

            storageCheck = view.findViewById(R.id.term_checkbox);
            storageCheck.setOnClickListener(storageListener);
            storageRow = view.findViewById(R.id.term_text);
            storageRow.setOnClickListener(storageListener);

            usageCheck = view.findViewById(R.id.privacy_checkbox);
            usageCheck.setOnClickListener(usageListener);
            usageRow = view.findViewById(R.id.privacy_text);
            usageRow.setOnClickListener(usageListener);

            // The helper button gets a listener above but is hidden here, so that listener is
            // unreachable unless something later shows the button.
            view.findViewById(R.id.helperButton).setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                view.findViewById(R.id.storageNotes).setVisibility(View.GONE);
                view.findViewById(R.id.usageNotes).setVisibility(View.VISIBLE);
                // The initial tick is set only when access is already granted; onResume refreshes
                // both rows again in any case.
                if (FileUtils.hasAllFilesAccess()) refreshUsage();
            } else {
                view.findViewById(R.id.storageNotes).setVisibility(View.VISIBLE);
                view.findViewById(R.id.usageNotes).setVisibility(View.GONE);
                if (FileUtils.hasStoragePermission(requireContext())) refreshStorage();
            }

            return view;
        }

        @Override
        public void onDestroyView() {
            lowerAnim.cancel();
            upperAnim.cancel();
            super.onDestroyView();
        }

        @Override
        public void onResume() {
            super.onResume();

            // Both rows are refreshed on every resume, whatever the API level, so a grant made
            // while the page was paused shows when it comes back.
            refreshStorage();
            refreshUsage();

            // The reported value comes from the row that matches the API level: all-files access
            // on R and above, storage permission below.
            if (callback != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    callback.onPermissionChanged(usageCheck.isChecked());
                } else {
                    callback.onPermissionChanged(storageCheck.isChecked());
                }
            }
        }

        /**
         * Mirrors the storage permission into the checkbox. Once granted it is ticked and disabled
         * so it cannot be unticked, and both box and row drop to 0.5 alpha; when not granted
         * everything stays enabled at alpha 1.
         */
        public void refreshStorage() {
            storageCheck.setChecked(FileUtils.hasStoragePermission(requireContext()));
            storageCheck.setEnabled(!storageCheck.isChecked());
            storageCheck.setAlpha(storageCheck.isEnabled() ? 1f : .5f);
            storageRow.setAlpha(storageCheck.isEnabled() ? 1f : .5f);
        }

        /**
         * Same pattern as refreshStorage, but driven by all-files access.
         */
        public void refreshUsage() {
            usageCheck.setChecked(FileUtils.hasAllFilesAccess());
            usageCheck.setEnabled(!usageCheck.isChecked());
            usageCheck.setAlpha(usageCheck.isEnabled() ? 1f : .5f);
            usageRow.setAlpha(usageCheck.isEnabled() ? 1f : .5f);
        }
    }

    /**
     * Static intro page with no views to bind.
     */
    public static class FirstLaunchPage1 extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.item_firstlaunch1, container, false);
        }
    }

    /**
     * Pages 2 to 4 share the item_firstlaunch2 layout and differ only in the logo drawable.
     */
    public static class FirstLaunchPage2 extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_firstlaunch2, container, false);
            ((ImageView) view.findViewById(R.id.logo)).setImageResource(R.drawable.quantum);
            return view;
        }
    }

    public static class FirstLaunchPage3 extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_firstlaunch2, container, false);
            ((ImageView) view.findViewById(R.id.logo)).setImageResource(R.drawable.dome);
            return view;
        }
    }

    public static class FirstLaunchPage4 extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_firstlaunch2, container, false);
            ((ImageView) view.findViewById(R.id.logo)).setImageResource(R.drawable.shield);
            return view;
        }
    }

    /**
     * Policy page: the two acceptance flags start false, and the checkbox listeners are given this
     * fragment.
     */
    public static class PolicyFragment extends Fragment {
        public boolean termsChecked = false, privacyChecked = false;
        public ErrorHandler policyCallback;
        private ObjectAnimator lowerAnim, upperAnim;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_policy, container, false);

            ImageView rightLower = view.findViewById(R.id.right_lower);
            ImageView rightUpper = view.findViewById(R.id.right_upper);
            lowerAnim = ObjectAnimator.ofFloat(rightLower, View.ROTATION, 0, 360);
            lowerAnim.setDuration(5000);
            lowerAnim.setRepeatCount(ValueAnimator.INFINITE);
            lowerAnim.setInterpolator(new LinearInterpolator());
            lowerAnim.start();
            upperAnim = ObjectAnimator.ofFloat(rightUpper, View.ROTATION, 360, 0);
            upperAnim.setDuration(3500);
            upperAnim.setRepeatCount(ValueAnimator.INFINITE);
            upperAnim.setInterpolator(new LinearInterpolator());
            upperAnim.start();

            AppCompatCheckBox termsCheck = view.findViewById(R.id.term_checkbox);
            // The terms text row gets its own click listener that holds the terms checkbox.
            termsCheck.setOnCheckedChangeListener(new PolicyCheckedListener(this));
            view.findViewById(R.id.term_text).setOnClickListener(new CheckBoxClickListener(termsCheck, 0));
            // The terms text gets a clickable span that opens ActivityTerms with view 0; the
            // privacy text below does the same with view 1.
            AndroidUtils.setClickableSpans(requireContext(), view.findViewById(R.id.term_text), getString(R.string.policy_terms), new String[]{getString(R.string.terms),},
                    new ClickableSpan[]{new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(requireContext(), ActivityTerms.class).putExtra("view", 0));
                            // getActivity can be null once the fragment is detached; the catch
                            // keeps the tap from crashing and just skips the fade transition.
                            try {
                                getActivity().overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
                            } catch (NullPointerException ignored) {
                            }
                        }
                    }});

            AppCompatCheckBox privacyCheck = view.findViewById(R.id.privacy_checkbox);
            privacyCheck.setOnCheckedChangeListener(new TargetCheckedListener(0, this));
            view.findViewById(R.id.privacy_text).setOnClickListener(new ViewClickListener(2, privacyCheck));
            AndroidUtils.setClickableSpans(requireContext(), view.findViewById(R.id.privacy_text), getString(R.string.policy_accept), new String[]{getString(R.string.privacy),},
                    new ClickableSpan[]{new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(requireContext(), ActivityTerms.class).putExtra("view", 1));
                            try {
                                getActivity().overridePendingTransition(R.anim.activityfadein, R.anim.activityfadeout);
                            } catch (NullPointerException ignored) {
                            }
                        }
                    }});

            return view;
        }

        @Override
        public void onDestroyView() {
            lowerAnim.cancel();
            upperAnim.cancel();
            super.onDestroyView();
        }
    }

    /**
     * Upgrade page: the free and pro buttons each get a listener with mode 6 and this fragment.
     */
    public static class FirstLaunchPageUpgrade extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.item_firstlaunch_upgrade, container, false);

            view.findViewById(R.id.free).setOnClickListener(new FirstLaunchPageClickListener(6, this));
            view.findViewById(R.id.pro).setOnClickListener(new FirstLaunchPageClickListener(6, this));

            return view;
        }
    }
}
