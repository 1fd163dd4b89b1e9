/* Stand-in (see FastScroller): the scroll-position callback of the fast scroller. */
package com.futuremind.recyclerviewfastscroll;

public final class RecyclerViewScrollListener {
    public interface ScrollerListener {
        void onScroll(float relativePos);
    }
}
