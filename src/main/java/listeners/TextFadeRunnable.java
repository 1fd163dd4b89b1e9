package listeners;

import android.widget.TextView;

/** Puts the new text in and fades the view to its alpha. */
public final class TextFadeRunnable implements Runnable {
    public final TextView textView;
    public final String text;
    public final float alpha;

    public TextFadeRunnable(TextView textView, String text, float alpha) {
        this.textView = textView;
        this.text = text;
        this.alpha = alpha;
    }

    @Override
    public void run() {
        textView.setText(text);
        textView.animate().alpha(alpha).setDuration(200);
    }
}
