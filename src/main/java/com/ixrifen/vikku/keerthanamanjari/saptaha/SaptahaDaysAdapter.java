/*
 * Turns a list of SaptahaDay records into rows of the day list, each showing a formatted date, the
 * day name, its content and a status marker. Rows stay empty until setDayList supplies data.
 * Tapping a row passes that row's dayId to the ItemClick listener through categoryClick.
 */
package com.ixrifen.vikku.keerthanamanjari.saptaha;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravbhola.ripplepulsebackground.RipplePulseLayout;
import com.ixrifen.vikku.keerthanamanjari.ItemClick;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaDay;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class SaptahaDaysAdapter extends RecyclerView.Adapter<SaptahaDaysAdapter.DayViewHolder> {
    private List<SaptahaDay> list;
    private final ItemClick clickListener;
    /**
     * One formatter is built per adapter and reused for every row: abbreviated month, two-digit
     * day of month and short weekday name in the device's default locale.
     */
    private final SimpleDateFormat dateFormat ;

    public SaptahaDaysAdapter(ItemClick clickListener){
        this.clickListener = clickListener;
        this.dateFormat = new SimpleDateFormat("MMM dd, EEE", Locale.getDefault());
    }

    @NonNull
    @Override
    public DayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.saptaha_day_item, parent, false);
        return new DayViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull DayViewHolder holder, int position) {
        // getItemCount returns 0 for a null list, so binding normally happens only once a list has
        // been set.
        if (list != null) {
            SaptahaDay current = list.get(position);
            // The day id is stored on the holder at bind time, so a click reports whichever day
            // the recycled row currently shows.
            holder.setDayId(current.dayId);
            holder.date.setText(dateFormat.format(current.date));
            holder.title.setText(current.dayName);
            holder.content.setText(current.content);
            // Up next hides the pulse; now shows a dot with a running pulse; completed shows a
            // completion icon with the pulse stopped. A status value outside these three leaves
            // the row's previous icon and pulse as they were.
            switch (current.status) {
                case Constants.STATUS_UP_NEXT:
                    holder.mRipplePulseLayout.setVisibility(View.INVISIBLE);
                    break;
                case Constants.STATUS_NOW:
                    holder.completion.setImageResource(R.drawable.ic_baseline_fiber_manual_record_24);
                    holder.mRipplePulseLayout.setVisibility(View.VISIBLE);
                    holder.mRipplePulseLayout.startRippleAnimation();
                    break;
                case Constants.STATUS_COMPLETED:
                    holder.completion.setImageResource(R.drawable.ic_day_completed);
                    holder.mRipplePulseLayout.stopRippleAnimation();
                    break;
            }
        }
    }

    public void setDayList(List<SaptahaDay> list){
        this.list = list;
        // The list reference is replaced and every row is redrawn; no per-item diffing is done.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(this.list != null)
            return this.list.size();
        else
            return 0;
    }

    static class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, date, content;
        ImageView completion;
        public String dayId;
        RipplePulseLayout mRipplePulseLayout;
        ItemClick click;

        public DayViewHolder(@NonNull View itemView, ItemClick itemClick) {
            super(itemView);
            this.title = itemView.findViewById(R.id.day_title);
            this.date = itemView.findViewById(R.id.day_date);
            this.content = itemView.findViewById(R.id.text2_content);
            this.completion = itemView.findViewById(R.id.completion_pic);
            mRipplePulseLayout = itemView.findViewById(R.id.layout_ripple_pulse);
            click = itemClick;
            itemView.setOnClickListener(this);
        }

        public void setDayId(String dayId){
            this.dayId = dayId;
        }
        @Override
        public void onClick(View view) {
            // Day taps reuse the categoryClick callback, carrying the day id.
            click.categoryClick(dayId);
        }
    }
}
