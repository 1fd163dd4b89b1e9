/*
 * Offsets a search bar's handwriting bounds horizontally only, keeping the top and bottom offsets
 * at zero.
 */
package app.compat;

import com.google.android.material.search.SearchBar;

public final class SearchBarCompat {
    public static void setHandwritingOffsets(SearchBar bar, float left, float right) {
        bar.setHandwritingBoundsOffsets(left, 0F, right, 0F);
    }
}
