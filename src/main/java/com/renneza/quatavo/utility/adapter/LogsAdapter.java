/*
 * Shows a log as a RecyclerView that mixes date header rows and event rows. The caller fills
 * entries, activity, inflater and the four date formats before attaching the adapter.
 * getItemViewType maps each LogEntry's EntryType to 0 or 1, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder formats the text, showing the raw string whenever parsing
 * fails.
 */
package com.renneza.quatavo.utility.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renneza.quatavo.R;
import com.renneza.quatavo.activity.ActivityLogs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.util.AndroidUtils;
import app.util.StatisticsReader;

public final class LogsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public boolean alignStart = false;
    public ArrayList<LogEntry> entries;
    public ActivityLogs activity;
    public LayoutInflater inflater;
    /**
     * parseDateFormat reads date header titles and dateFormat writes them; inputDateFormat reads
     * event timestamps and timeFormat writes them.
     */
    public SimpleDateFormat inputDateFormat, dateFormat, timeFormat, parseDateFormat;

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        return entries.get(position).type.toInt();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only the first row gets 10dp of top padding and only the last gets 40dp at the bottom;
        // other rows are reset to 0 because holders are reused. In a one-entry list, row 0 gets
        // both.
        holder.itemView.setPadding(0,
                position == 0 ? AndroidUtils.dpToPx(activity, 10) : 0,
                0,
                position == entries.size() - 1 ? AndroidUtils.dpToPx(activity, 40) : 0);

        if (getItemViewType(position) == LogEntry.EntryType.Date.toInt()) {
            DateViewHolder vh = (DateViewHolder) holder;
            try {
                // A title that doesn't match parseDateFormat throws ParseException and is shown
                // unchanged.
                vh.dateText.setText(dateFormat.format(parseDateFormat.parse(entries.get(position).title)));
            } catch (ParseException e) {
                vh.dateText.setText(entries.get(position).title);
            }
        } else {
            EventViewHolder vh = (EventViewHolder) holder;
            vh.eventText.setText(entries.get(position).event.getEvent());
            // alignStart sets the alignment of both event and time text; the default false puts
            // them at the end.
            vh.eventText.setGravity(alignStart ? Gravity.START : Gravity.END);
            vh.timeText.setGravity(alignStart ? Gravity.START : Gravity.END);
            try {
                // If the timestamp fails to parse, it is shown raw instead of a formatted time.
                vh.timeText.setText(timeFormat.format(inputDateFormat.parse(entries.get(position).event.getTime())));
            } catch (ParseException e) {
                vh.timeText.setText(entries.get(position).event.getTime());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than Date's value gets the event layout, so types must stay within
        // the two enum values.
        if (viewType == LogEntry.EntryType.Date.toInt()) {
            View dateView = inflater.inflate(R.layout.view_date, parent, false);
            DateViewHolder vh = new DateViewHolder(dateView);
            vh.dateText = dateView.findViewById(R.id.label);
            return vh;
        } else {
            View dateView = inflater.inflate(R.layout.view_event, parent, false);
            EventViewHolder vh = new EventViewHolder(dateView);
            vh.eventText = dateView.findViewById(R.id.event);
            vh.timeText = dateView.findViewById(R.id.time);
            return vh;
        }
    }

    public final static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final static class EventViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView eventText;

        public EventViewHolder(View itemView) {
            super(itemView);
        }
    }

    public final static class LogEntry {
        public String title;
        public StatisticsReader.LogEntry event;
        public EntryType type;

        public enum EntryType {
            Date(0),
            Event(1);

            private final int value;

            EntryType(int value) {
                this.value = value;
            }

            public int toInt() {
                return value;
            }
        }
    }
}
