/*
 * Two constant int arrays of attribute ids in a fixed order: primaryAttrs has two entries and
 * styleableAttrs has seven.
 */
package app.attrs;

public final class AttrIds {
    public static final int[] primaryAttrs = {
            2130903665,
            2130904095
    };
    public static final int[] styleableAttrs = {
            16842931,
            2130903678,
            2130903679,
            2130903680,
            2130903725,
            2130903737,
            2130903738
    };
}
