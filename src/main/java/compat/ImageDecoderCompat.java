/*
 * Static pass-through helpers for image decoding, animated drawables, precomputed text parameters,
 * display cutouts, package signing, job setup and accessibility nodes. The decoding helpers work
 * together: createSource wraps a buffer, and decodeDrawable runs the decode and calls the header
 * listener. Inside that listener, the only place an ImageDecoder instance is available,
 * applyTargetColorSpace, applyPartialImageListener and the allocator setters configure the decoder
 * before pixels are read. No method keeps state of its own.
 */
package compat;

import android.app.job.JobInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.graphics.ColorSpace;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;


import java.io.IOException;
import java.nio.ByteBuffer;

public final class ImageDecoderCompat {
    public static int getAnimatedWidth(AnimatedImageDrawable animatedImageDrawable) {
        return animatedImageDrawable.getIntrinsicWidth();
    }

    public static int getHyphenFrequency(PrecomputedText.Params params) {
        return params.getHyphenationFrequency();
    }

    public static int getSafeInsetRight(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetRight();
    }

    public static long getLongVersionCode(PackageInfo packageInfo) {
        return packageInfo.getLongVersionCode();
    }

    public static ColorSpace getImageColorSpace(ImageDecoder.ImageInfo imageInfo) {
        return imageInfo.getColorSpace();
    }

    /**
     * The source reads from the buffer's current position to its limit, so the buffer must not be
     * changed until decoding has finished.
     */
    public static ImageDecoder.Source createSource(ByteBuffer byteBuffer) {
        return ImageDecoder.createSource(byteBuffer);
    }

    /**
     * Runs synchronously on the calling thread. The listener fires after the header is parsed and
     * before pixels are decoded. Unreadable or unsupported data makes the call throw IOException.
     */
    public static Drawable decodeDrawable(ImageDecoder.Source source, ImageDecoder.OnHeaderDecodedListener headerDecodedListener) throws IOException {
        return ImageDecoder.decodeDrawable(source, headerDecodedListener);
    }

    /**
     * Messages posted through an async handler are not held back by synchronization barriers in
     * the looper's queue.
     */
    public static Handler createAsyncHandler(Looper looper) {
        return Handler.createAsync(looper);
    }

    public static PrecomputedText.Params.Builder setTextDirection(PrecomputedText.Params.Builder builder, TextDirectionHeuristic textDirectionHeuristic) {
        return builder.setTextDirection(textDirectionHeuristic);
    }

    public static TextPaint getTextPaint(PrecomputedText.Params params) {
        return params.getTextPaint();
    }

    /**
     * WindowInsets is immutable, so the cutout is removed only in the returned copy; callers must
     * use the return value.
     */
    public static WindowInsets consumeDisplayCutout(WindowInsets windowInsets) {
        return windowInsets.consumeDisplayCutout();
    }

    public static AccessibilityNodeInfo.AccessibilityAction getTooltipAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP;
    }

    public static void markImportantWhileForeground(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void applyTargetColorSpace(ImageDecoder imageDecoder, ColorSpace colorSpace) {
        imageDecoder.setTargetColorSpace(colorSpace);
    }

    public static void applyPartialImageListener(ImageDecoder imageDecoder, ImageDecoder.OnPartialImageListener partialImageListener) {
        imageDecoder.setOnPartialImageListener(partialImageListener);
    }

    public static void clearCallbacks(AnimatedImageDrawable animatedImageDrawable) {
        animatedImageDrawable.clearAnimationCallbacks();
    }

    public static void markAsHeading(AccessibilityNodeInfo accessibilityNodeInfo, boolean z) {
        accessibilityNodeInfo.setHeading(z);
    }

    /**
     * Checking the type before a cast such as TypefaceCompat.castToDisplayCutout avoids a
     * ClassCastException for objects of other types.
     */
    public static boolean isDisplayCutoutInstance(Object obj) {
        return obj instanceof DisplayCutout;
    }

    public static Signature[] getApkContentsSigners(SigningInfo signingInfo) {
        return signingInfo.getApkContentsSigners();
    }

    public static int getSafeInsetTop(DisplayCutout displayCutout) {
        return displayCutout.getSafeInsetTop();
    }
}
