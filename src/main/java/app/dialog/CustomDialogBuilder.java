/*
 * Builds an AlertDialog whose whole content is the inflated custom_dialog layout, so title,
 * message, list and buttons are views in that layout rather than AlertDialog's own slots. The
 * constructor hides every optional part, and each show or add method reveals and fills its part.
 * Button and list listeners hold the builder and reach the dialog through the dialog field. That
 * field stays null until create or showDialog runs, so clicks before then pass a null dialog and
 * skip dismissal.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renneza.quatavo.R;

public class CustomDialogBuilder extends AlertDialog.Builder {

    // region: FIELDS

    public final View view;
    public final ListView listView;
    public final LinearLayout buttonPanel;

    /**
     * When false, buttons and list items still run their callbacks but leave the dialog open. The
     * value is read at click time, so it can be changed after the dialog is shown.
     */
    public boolean dismissOnClick = true;
    public AlertDialog dialog;

    // endregion: FIELDS

    // region: CONSTRUCTOR

    public CustomDialogBuilder(Context context) {
        super(context);
        view = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);

        listView = view.findViewById(R.id.listview);
        buttonPanel = view.findViewById(R.id.buttonPanel);

        // Every optional part starts hidden, so a builder shows only the parts its caller turns on
        // later.
        view.findViewById(R.id.dialog_title).setVisibility(View.GONE);
        view.findViewById(R.id.message_view).setVisibility(View.GONE);
        view.findViewById(R.id.button_panel).setVisibility(View.GONE);
        view.findViewById(R.id.negative_button).setVisibility(View.GONE);
        view.findViewById(R.id.positive_button).setVisibility(View.GONE);
        view.findViewById(R.id.sublabelInformation).setVisibility(View.GONE);

        // the inflated layout becomes the dialog's custom content view
        setView(view);
    }

    // endregion: CONSTRUCTOR

    // region: METHODS

    @Override
    public final AlertDialog create() {
        // Keeping the result lets the click listeners, which hold only the builder, dismiss the
        // dialog and pass it to callbacks.
        return dialog = super.create();
    }

    /**
     * Sends the stock positive button call to the layout's negative_button through
     * addNegativeButtonText, so the text and listener never reach AlertDialog's built-in button.
     * Returns this so calls can chain.
     */
    @Override
    public final AlertDialog.Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        addNegativeButtonText(text.toString(), listener);
        return this;
    }

    public final void dismissDialog() {
        // Does nothing before create has run, or when dismissOnClick is false.
        if (dialog != null && dismissOnClick) dialog.dismiss();
    }

    public final void setListAdapter(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
        // The list area becomes visible only once an adapter is set. Each item click runs the
        // given listener first and may then dismiss.
        view.findViewById(R.id.app_list).setVisibility(View.VISIBLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickDismissListener(this, listener));
    }

    /**
     * value is a string resource ID; showMessageText takes the text itself.
     */
    public final void showMessage(int value) {
        view.findViewById(R.id.message_view).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.message_view)).setText(value);
    }

    public final void showMessageText(String value) {
        view.findViewById(R.id.message_view).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.message_view)).setText(value);
    }

    public final void addDismissButton(int value) {
        view.findViewById(R.id.button_panel).setVisibility(View.VISIBLE);
        view.findViewById(R.id.positive_button).setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.positive_button)).setText(value);
        // This button has no caller callback: a click only dismisses, subject to dismissOnClick.
        view.findViewById(R.id.positive_button).setOnClickListener(new DismissOnClickListener(this));
    }

    public final void addPositiveButton(String text, DialogInterface.OnClickListener listener) {
        view.findViewById(R.id.button_panel).setVisibility(View.VISIBLE);
        view.findViewById(R.id.positive_button).setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.positive_button)).setText(text);
        // A click calls listener with which 0 and then dismisses. Every button listener here
        // passes 0, so callbacks cannot tell the buttons apart by which.
        view.findViewById(R.id.positive_button).setOnClickListener(new DialogNegativeClickListener(this, listener));
    }

    public final void addNegativeButton(int textID, DialogInterface.OnClickListener listener) {
        view.findViewById(R.id.button_panel).setVisibility(View.VISIBLE);
        view.findViewById(R.id.negative_button).setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.negative_button)).setText(textID);
        view.findViewById(R.id.negative_button).setOnClickListener(new DialogButtonClickListener(this, listener));
    }

    public final void addNegativeButtonText(String text, DialogInterface.OnClickListener listener) {
        view.findViewById(R.id.button_panel).setVisibility(View.VISIBLE);
        view.findViewById(R.id.negative_button).setVisibility(View.VISIBLE);
        ((Button) view.findViewById(R.id.negative_button)).setText(text);
        view.findViewById(R.id.negative_button).setOnClickListener(new DialogActionClickListener(this, listener));
    }

    public final void showTitle(int titleID) {
        view.findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(titleID);
    }

    public final void showTitleText(String title) {
        view.findViewById(R.id.dialog_title).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
    }

    /**
     * Creates, and shows a alert dialog
     *
     * @return The visible alert dialog
     */
    public final AlertDialog showDialog() {
        // If create() throws, the field keeps its previous value, which may be null; if show or
        // styling throws, the created dialog is still returned.
        try {
            AlertDialog dialog = create();
            dialog.show();
            this.dialog = dialog;

            // The decor background is read only after show. Setting its alpha to 0 hides the
            // window's own background, so only the layout draws one. A background of any other
            // type throws ClassCastException, which the catch absorbs.
            InsetDrawable inset = (InsetDrawable) dialog.getWindow().getDecorView().getBackground();
            inset.setAlpha(0);
        } catch (Exception ignore) {
            // failures while showing or styling are ignored
        }
        return dialog;
    }

    // endregion: METHODS
}
