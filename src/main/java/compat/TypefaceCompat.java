/*
 * Static one-call helpers for typefaces, animated drawables, package signing, precomputed text
 * parameters, image decoding, display cutouts, job networking and accessibility nodes.
 * newParamsBuilder and setBreakStrategy return the builder so calls can be chained, and
 * ImageDecoderCompat.setTextDirection works on the same builder.
 */
package compat;

import android.app.job.JobInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkRequest;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.util.Size;
import android.view.DisplayCutout;
import android.view.accessibility.AccessibilityNodeInfo;

public final class TypefaceCompat {
    public static int getTypefaceWeight(Typeface typeface) {
        return typeface.getWeight();
    }

    public static int getAnimatedHeight(AnimatedImageDrawable animatedImageDrawable) {
        return animatedImageDrawable.getIntrinsicHeight();
    }

    public static SigningInfo getSigningInfo(PackageInfo packageInfo) {
        // A plain field read that can be null when the package info was fetched without requesting
        // signing certificates.
        return packageInfo.signingInfo;
    }

    public static PrecomputedText.Params.Builder setBreakStrategy(PrecomputedText.Params.Builder builder, int i) {
        return builder.setBreakStrategy(i);
    }

    public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint textPaint) {
        return new PrecomputedText.Params.Builder(textPaint);
    }

    public static TextDirectionHeuristic getTextDirection(PrecomputedText.Params params) {
        return params.getTextDirection();
    }

    public static Size getImageSize(ImageDecoder.ImageInfo imageInfo) {
        return imageInfo.getSize();
    }

    public static DisplayCutout castToDisplayCutout(Object obj) {
        // Unchecked cast; check first with ImageDecoderCompat.isDisplayCutoutInstance to avoid a
        // ClassCastException.
        return (DisplayCutout) obj;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getHideTooltipAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP;
    }

    public static CharSequence getTooltipText(AccessibilityNodeInfo accessibilityNodeInfo) {
        return accessibilityNodeInfo.getTooltipText();
    }

    public static void setRequiredNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        builder.setRequiredNetwork(networkRequest);
    }

    public static void setHardwareAllocator(ImageDecoder imageDecoder) {
        // Only effective when called inside the header listener; the resulting hardware bitmap
        // cannot be modified, so any pixel access needs setSoftwareAllocator instead.
        imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_HARDWARE);
    }

    public static void buildParams(PrecomputedText.Params.Builder builder) {
        builder.build();
    }

    public static void setScreenReaderFocusable(AccessibilityNodeInfo accessibilityNodeInfo, boolean z) {
        accessibilityNodeInfo.setScreenReaderFocusable(z);
    }

    public static boolean isAnimatedDrawable(Drawable drawable) {
        // instanceof is false for null, so a null drawable counts as not animated.
        return drawable instanceof AnimatedImageDrawable;
    }

    public static Signature[] getSigningCertificateHistory(SigningInfo signingInfo) {
        // Meaningful only when the APK has a single signer; with several signers,
        // getApkContentsSigners is the one to read.
        return signingInfo.getSigningCertificateHistory();
    }

    public static int getSafeInsetBottom(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetBottom();
    }

    public static void setSoftwareAllocator(ImageDecoder imageDecoder) {
        // Software allocation keeps pixels in ordinary memory, so the decoded bitmap can be read
        // and changed.
        imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
