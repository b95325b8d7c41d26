/*
 * Turns SaptahaViewPaliEvent records into rows of the pali event list, showing title, optional
 * content, time and a status marker, plus progress for a running event. One highlighted row is
 * tracked by selectedPosition. getPaliPosition looks up an event by id, records its index and
 * redraws, so onBindViewHolder paints that title with a coloured background. Tapping a row reports
 * its pali id through the ItemClick listener's categoryClick.
 */
package com.ixrifen.vikku.keerthanamanjari.saptaha;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravbhola.ripplepulsebackground.RipplePulseLayout;
import com.ixrifen.vikku.keerthanamanjari.ItemClick;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaViewPaliEvent;

import java.util.List;

public class SaptahaPaliAdapter extends RecyclerView.Adapter<SaptahaPaliAdapter.PaliViewHolder> {
    private List<SaptahaViewPaliEvent> list;
    private final ItemClick clickListener;
    /**
     * Index of the highlighted row; -1 means no row is highlighted.
     */
    private int selectedPosition = -1;

    public SaptahaPaliAdapter(ItemClick clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public PaliViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.saptaha_pali_event_item, parent, false);
        return new PaliViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull PaliViewHolder holder, int position) {
        if (list != null) {
            SaptahaViewPaliEvent current = list.get(position);
            holder.setEventId(current.paliId);
            // Only the row matching selectedPosition gets a background colour span across its full
            // title. Every other row gets plain text, which also clears a highlight left on a
            // recycled holder.
            if(this.selectedPosition == position){
                Spannable boldTitle = new SpannableString(current.title);
                boldTitle.setSpan(new BackgroundColorSpan(Color.parseColor("#FFCA28")), 0, current.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.title.setText(boldTitle);
            } else {
                holder.title.setText(current.title);
            }
            // Android scrolls a marquee-ellipsized TextView only while it is selected, so the
            // selected state is set on every bind.
            holder.title.setSelected(true);
            // Empty content removes the line from the layout instead of leaving a blank gap.
            if (current.content.isEmpty()) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(current.content);
                holder.content.setSelected(true);
            }
            holder.date.setText(current.time);
            // Each case sets both the pulse visibility and the progress bar visibility, since a
            // recycled row may still show another status's state. Up next shows the bell icon only
            // when a reminder is on; now shows a pulsing dot and the progress value; completed
            // shows a still completion icon.
            switch (current.status) {
                case Constants.STATUS_UP_NEXT:
                    holder.mRipplePulseLayout.stopRippleAnimation();
                    holder.progressBar.setVisibility(View.GONE);
                    if (current.reminderEnabled) {
                        holder.completion.setImageResource(R.drawable.ic_twotone_notifications_active_24);
                        holder.mRipplePulseLayout.setVisibility(View.VISIBLE);
                    } else{
                        holder.mRipplePulseLayout.setVisibility(View.GONE);
                    }
                    break;
                case Constants.STATUS_NOW:
                    holder.completion.setImageResource(R.drawable.ic_baseline_fiber_manual_record_24);
                    holder.mRipplePulseLayout.setVisibility(View.VISIBLE);
                    holder.mRipplePulseLayout.startRippleAnimation();
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // ProgressBar clamps the value to its own range, which by default runs from 0
                    // to 100.
                    holder.progressBar.setProgress(current.progress);
                    break;
                case Constants.STATUS_COMPLETED:
                    holder.completion.setImageResource(R.drawable.ic_day_completed);
                    holder.mRipplePulseLayout.stopRippleAnimation();
                    holder.mRipplePulseLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }



    public void setPaliList(List<SaptahaViewPaliEvent> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * A linear search by pali id that also moves the highlight. For ids a, b, c and paliID "b",
     * the loop returns 1 and row 1 is redrawn highlighted. An unknown id returns -1 and clears the
     * highlight. Every call with a list redraws all rows.
     */
    public int getPaliPosition(String paliID) {
        int position = 0;
        if(this.list != null){
            for(SaptahaViewPaliEvent pali: list){
                if(pali.paliId.equals(paliID)){
                    this.selectedPosition = position;
                    notifyDataSetChanged();
                    return position;
                }
                position++;
            }
            this.selectedPosition = -1;
            notifyDataSetChanged();
            return -1;
        }else {
            this.selectedPosition = -1;
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        if (this.list != null)
            return this.list.size();
        else
            return 0;
    }

    static class PaliViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, date, content;
        ImageView completion;
        public String paliId;
        RipplePulseLayout mRipplePulseLayout;
        ItemClick click;
        ProgressBar progressBar;

        public PaliViewHolder(@NonNull View itemView, ItemClick itemClick) {
            super(itemView);
            this.title = itemView.findViewById(R.id.day_title);
            this.content = itemView.findViewById(R.id.day_title2);
            this.date = itemView.findViewById(R.id.text2_content);
            this.completion = itemView.findViewById(R.id.completion_pic);
            mRipplePulseLayout = itemView.findViewById(R.id.layout_ripple_pulse);
            progressBar = itemView.findViewById(R.id.progressBar);
            click = itemClick;
            itemView.setOnClickListener(this);
        }

        /**
         * Stored at bind time, so a click reports the event the recycled row currently shows.
         */
        public void setEventId(String paliId) {
            this.paliId = paliId;
        }

        @Override
        public void onClick(View v) {
            // Event taps share the categoryClick callback used by the day list, carrying the pali
            // id.
            click.categoryClick(paliId);
        }
    }

}
