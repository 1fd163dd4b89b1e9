/*
 * Click listener whose onClick ignores the view and does nothing.
 */
package listeners;

import android.view.View;

public final class HomeNoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
    }
}
