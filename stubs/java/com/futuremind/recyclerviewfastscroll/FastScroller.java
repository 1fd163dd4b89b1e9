/*
 * Stand-in for com.futuremind:recyclerview-fastscroll's FastScroller, which no registry here serves.
 * A small working view: a vertical bar whose handle follows the attached RecyclerView's scroll
 * position, and dragging the bar scrolls the list. Only the members the app calls are written.
 */
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FastScroller extends LinearLayout {
    private final View handle;
    private final List<RecyclerViewScrollListener.ScrollerListener> listeners = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * The library's styling attributes are not read; the handle is always a plain grey bar, 6 dp
     * wide and 36 dp tall.
     */
    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        handle = new View(context);
        handle.setBackgroundColor(Color.GRAY);
        int width = (int) (6 * getResources().getDisplayMetrics().density);
        addView(handle, new LayoutParams(width, width * 6));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                float position = relativePosition();
                moveHandle(position);
                for (RecyclerViewScrollListener.ScrollerListener l : listeners) l.onScroll(position);
            }
        });
    }

    public void addScrollerListener(RecyclerViewScrollListener.ScrollerListener listener) {
        listeners.add(listener);
    }

    private float relativePosition() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        return range <= 0 ? 0f : recyclerView.computeVerticalScrollOffset() / (float) range;
    }

    private void moveHandle(float position) {
        handle.setY(position * Math.max(0, getHeight() - handle.getHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) return super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float position = Math.max(0f, Math.min(1f, event.getY() / Math.max(1, getHeight())));
            int count = recyclerView.getAdapter().getItemCount();
            if (count > 0) recyclerView.scrollToPosition(Math.round(position * (count - 1)));
            moveHandle(position);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
