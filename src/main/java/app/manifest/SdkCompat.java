/*
 * Groups one-line wrappers around framework methods added in API 28: accessibility headings and
 * pane titles, display cutouts, PrecomputedText, ImageDecoder, SigningInfo, process name, weighted
 * typefaces and animated drawables. Keeping these calls here lets other classes reach them only
 * behind an SDK_INT check, as PackageRecord does before hasMultipleSigners. None of the methods
 * checks the version itself, so on an older release the class or method they call is absent.
 */
package app.manifest;

import android.app.Application;
import android.content.pm.SigningInfo;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.text.PrecomputedText;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.accessibility.AccessibilityNodeInfo;

public final class SdkCompat {

	public static final void setAccessibilityHeading(View v)
	{	v.setAccessibilityHeading(true); }

	public static final void setPaneTitle(AccessibilityNodeInfo accessibilityNodeInfo, CharSequence charSequence)
	{	accessibilityNodeInfo.setPaneTitle(charSequence); }

	/**
	 * Inset in pixels, on the left edge, that content must avoid to stay clear of the cutout.
	 */
	public static final int getSafeInsetLeft(DisplayCutout displayCutout)
	{	return displayCutout.getSafeInsetLeft(); }

	public static final int getBreakStrategy(PrecomputedText.Params params)
	{	return params.getBreakStrategy(); }

	/**
	 * Null when the window has no display cutout.
	 */
	public static final DisplayCutout getDisplayCutout(WindowInsets insets)
	{	return insets.getDisplayCutout(); }

	public static final PrecomputedText.Params.Builder setHyphenationFrequency(PrecomputedText.Params.Builder builder, int hyphenationFrequency)
	{	return builder.setHyphenationFrequency(hyphenationFrequency); }

	public static final void setTargetSize(ImageDecoder imageDecoder, int width, int height)
	{	imageDecoder.setTargetSize(width, height); }

	/**
	 * Lets the decoder trade quality for lower memory use.
	 */
	public static final void setMemorySizePolicy(ImageDecoder imageDecoder)
	{	imageDecoder.setMemorySizePolicy(ImageDecoder.MEMORY_POLICY_LOW_RAM); }

	/**
	 * True when the package has more than one signer. PackageRecord then takes the content signers
	 * instead of the signing certificate history.
	 */
	public static final boolean hasMultipleSigners(SigningInfo paramSigningInfo)
	{	return paramSigningInfo.hasMultipleSigners();
	}

	public static final String getProcessName()
	{	return Application.getProcessName(); }

	/**
	 * The weight must lie between 1 and 1000, or Typeface.create throws IllegalArgumentException.
	 */
	public static final Typeface createTypeface(Typeface base, int weight, boolean italic)
	{	return Typeface.create(base, weight, italic);
	}

	/**
	 * Plain cast: a drawable of any other type throws ClassCastException.
	 */
	public static final AnimatedImageDrawable toAnimatedImageDrawable(Drawable drawable)
	{	return (AnimatedImageDrawable)drawable;
	}

	public static final void stopAnimation(AnimatedImageDrawable paramAnimatedImageDrawable)
	{	paramAnimatedImageDrawable.stop(); }

	/**
	 * The result is discarded, so the only effect is a ClassCastException when the object is not
	 * an ImageDecoder.Source.
	 */
	public static final void checkImageSource(Object imageSource)
	{	ImageDecoder.Source source = (ImageDecoder.Source)imageSource; }
}
