package lists;

import java.util.List;

/**
 * Small list helpers.
 */
public final class ListUtils {
    /** The n-th element from the end: 1 is the last. */
    public static Object fromEnd(int n, List list) {
        return list.get(list.size() - n);
    }
}
