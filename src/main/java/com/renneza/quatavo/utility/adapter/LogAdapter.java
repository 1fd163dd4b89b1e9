/*
 * Shows a log in a RecyclerView that mixes date header rows with event rows, and each LogItem
 * selects its row type. Day strings in yyyyMMdd form and event timestamps in yyyyMMddHHmmss form
 * are parsed and reformatted for display; the raw text is shown when parsing fails. Event text and
 * time are aligned by layout direction, and the first and last rows get extra top and bottom
 * padding.
 */
package com.renneza.quatavo.utility.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import auth.AuthLockManager;
import app.ui.AppUtils;
import app.ui.LogStore;

public class LogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<LogItem> items;
    public Context context;
    public LayoutInflater inflater;

    public SimpleDateFormat dayFormat;
    public SimpleDateFormat timestampFormat;
    public SimpleDateFormat timeFormat;
    public SimpleDateFormat displayDateFormat;

    /**
     * The initial value is always replaced in the constructor.
     */
    public boolean isRtl = true;

    public LogAdapter(Context context, ArrayList<LogItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);

        isRtl = AppUtils.isRtlLayout(context);

        dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        // Follows the device's 12/24-hour setting, so the same time shows as "14:05:09" or
        // "02:05:09 PM".
        String timeFormatText = DateFormat.is24HourFormat(context) ? "HH:mm:ss" : "hh:mm:ss a";
        timeFormat = new SimpleDateFormat(timeFormatText, Locale.getDefault());
        // Header dates use the locale from AuthLockManager, while the parsing and time formats use
        // the default locale.
        displayDateFormat = new SimpleDateFormat("EEE, d MMM yyyy", AuthLockManager.getLocale(context));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the enum's int, 0 for a date header and 1 for an event; a null type
        // throws here.
        return items.get(position).type.toInt();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Padding is set on every bind because holders are recycled: 10dp on top only for the
        // first row and 40dp at the bottom only for the last, so a single-row list gets both.
        holder.itemView.setPadding(
                0, position == 0 ? AppUtils.dpToPx(context, 10.0) : 0,
                0, position == getItemCount() - 1 ? AppUtils.dpToPx(context, 40.0) : 0
        );
        // The cast is sound because onCreateViewHolder built the holder from the same view type.
        if (getItemViewType(position) == LogItem.LogItemType.Date.toInt()) {
            DateViewHolder viewHolder = (DateViewHolder) holder;
            try {
                SimpleDateFormat sdfInput = dayFormat;
                SimpleDateFormat sdfOutput = displayDateFormat;
                viewHolder.titleText.setText(sdfOutput.format(sdfInput.parse(items.get(position).text)));
            } catch (ParseException e) {
                // Text that does not parse as yyyyMMdd is shown unchanged.
                viewHolder.titleText.setText(items.get(position).text);
            }
        } else {
            EventViewHolder viewHolder = (EventViewHolder) holder;
            viewHolder.eventText.setText(items.get(position).event.getText());

            // RTL/LTR-aware gravity
            int gravity = isRtl ? Gravity.START : Gravity.END;
            viewHolder.eventText.setGravity(gravity);
            viewHolder.eventTimeText.setGravity(gravity);

            try {
                SimpleDateFormat sdfInput = timestampFormat;
                SimpleDateFormat sdfOutput = timeFormat;
                viewHolder.eventTimeText.setText(sdfOutput.format(sdfInput.parse(items.get(position).event.getTimestamp())));
            } catch (ParseException e) {
                // A timestamp that does not parse is shown raw.
                viewHolder.eventTimeText.setText(items.get(position).event.getTimestamp());
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == LogItem.LogItemType.Date.toInt()) {
            return new DateViewHolder(inflater.inflate(R.layout.adapter_logs_date, parent, false));
        } else { // Event
            return new EventViewHolder(inflater.inflate(R.layout.adapter_logs_event, parent, false));
        }
    }

    public static class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView eventText;
        public TextView eventTimeText;

        EventViewHolder(View itemView) {
            super(itemView);

            eventText = itemView.findViewById(R.id.mEvent);
            eventTimeText = itemView.findViewById(R.id.mEventTime);
        }
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        DateViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.mTitle);
        }
    }

    /**
     * Date rows use the text constructor and event rows use the event constructor; neither sets
     * type, so it must be assigned before the item is bound.
     */
    public static class LogItem {
        public LogStore.Event event;
        public String text;

        public LogItemType type;


        public enum LogItemType {
            /**
             * These ints are the RecyclerView view types used by getItemViewType and
             * onCreateViewHolder.
             */
            Date(0), Event(1);

            private final int value;

            LogItemType(int value) {
                this.value = value;
            }

            public int toInt() {
                return value;
            }
        }

        public LogItem(String text) {
            this.text = text;
        }

        public LogItem(LogStore.Event event) {
            this.event = event;
        }
    }
}
