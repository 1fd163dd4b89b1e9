package tasks;

import storage.picker.FilePickerView;

/** Kind 11: once the picker's search field shows, it takes the focus for the keyboard. */
public final class PostedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public PostedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 11) ((FilePickerView) target).searchField.requestFocus();
    }
}
