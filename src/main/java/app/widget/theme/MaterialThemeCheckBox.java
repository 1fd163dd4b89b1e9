package app.widget.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import color.ThemeColors;

import com.renneza.quatavo.R;

import V.b_2;

import n.p_2;

/**
 * CheckBox that can tint its button with colors taken from the current theme.
 */
public final class MaterialThemeCheckBox extends p_2 {

    /**
     * Each row fixes both enabled and checked, so the four rows cover every combination and
     * exactly one matches. The indices must line up with the colors array in
     * getMaterialThemeColorsTintList.
     */
    public static final int[][] TINT_STATES =
            new int[][]{
                    new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked},
            };

    @Nullable
    public ColorStateList themeTintList;

    /**
     * Whether the Material Design 3 color tokens should be applied to the CheckBox.
     */
    public boolean useMaterialThemeColors;

    @NonNull
    private ColorStateList getMaterialThemeColorsTintList() {
        // Built once and cached. Later theme changes are not picked up unless themeTintList is set
        // back to null.
        if (themeTintList == null) {
            int[][] states = new int[4][];
            int[] colors = new int[4];
            int materialGreen = ThemeColors.getThemeColor(this, R.attr.colorControlActivated);
            int[][] selectableStates = TINT_STATES;
            int colorOnSurface = ThemeColors.getThemeColor(this, R.attr.colorOnSurface);
            // Holds colorSurface and is the second argument to every blend call below.
            int materialRed = ThemeColors.getThemeColor(this, R.attr.colorSurface);

            states[0] = selectableStates[0];
            colors[0] = ThemeColors.blend(1.0f, materialRed, materialGreen);
            states[1] = selectableStates[1];
            colors[1] = ThemeColors.blend(0.54f, materialRed, colorOnSurface);
            states[2] = selectableStates[2];
            colors[2] = ThemeColors.blend(0.38f, materialRed, colorOnSurface);
            states[3] = selectableStates[3];
            // Both disabled rows use the factor 0.38, so a disabled box gets the same color
            // whether checked or not.
            colors[3] = ThemeColors.blend(0.38f, materialRed, colorOnSurface);

            themeTintList = new ColorStateList(states, colors);
        }
        return themeTintList;
    }

    public MaterialThemeCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (useMaterialThemeColors && b_2.a_2.a(this) == null) {
            // If useMaterialThemeColors is enabled, but a CompoundButtonTint has not been defined,
            // use the themed colors.
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Sets the CheckBox's tint color list to the Material Design 3 spec theme color tokens.
     *
     * @param useMaterialThemeColors {@code true} to use the theme colors, {@code false} to unset the
     *                               tint color list.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        // Stored first so that onAttachedToWindow reapplies the tint on the next attach.
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (this.useMaterialThemeColors) {
            b_2.a_2.c(this, getMaterialThemeColorsTintList());
        } else {
            b_2.a_2.c(this, null);
        }
    }
}
