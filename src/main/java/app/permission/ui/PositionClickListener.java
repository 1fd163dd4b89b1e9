/*
 * Refreshes one row of a RecyclerView adapter when clicked. Mode 0 casts the target to
 * AppGroupAdapter and rebinds the stored position; any other mode casts it to ResultAdapter. The
 * position is captured when the listener is created, so it is the row index at bind time.
 */
package app.permission.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.module.myps.activity.ResultAdapter;

public final class PositionClickListener implements View.OnClickListener {

    public final int mode;

    public final RecyclerView.Adapter target;
    public final int position;

    public PositionClickListener(RecyclerView.Adapter target, int position, int mode) {
        this.mode = mode;
        this.target = target;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                ((AppGroupAdapter) target).notifyItemChanged(position);
                break;
            default:
                RecyclerView.Adapter resultAdapter = (ResultAdapter) target;
                // falls back to a full refresh when the single item update fails
                try {
                    resultAdapter.notifyItemChanged(position);
                } catch (Error e) {
                    resultAdapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
