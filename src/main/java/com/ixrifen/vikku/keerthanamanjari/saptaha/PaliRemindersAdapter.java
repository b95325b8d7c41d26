/*
 * RecyclerView adapter for the reminders list, drawing each row by its event's status. Up-next
 * rows show a switch labelled with the time whose checked state follows reminderEnabled; the
 * current row shows the time, a pulsing ripple and a progress bar; completed rows show the time
 * and a completed icon. Row taps and switch changes go to the ItemClick listener as categoryClick
 * and reminderToggle with the pali id that each bind stores on the holder. setPaliList replaces
 * the whole list.
 */
package com.ixrifen.vikku.keerthanamanjari.saptaha;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gauravbhola.ripplepulsebackground.RipplePulseLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.ixrifen.vikku.keerthanamanjari.ItemClick;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaViewPaliEvent;

import java.util.Calendar;
import java.util.List;

public class PaliRemindersAdapter extends RecyclerView.Adapter<PaliRemindersAdapter.ReminderViewHolder> {

    /**
     * Receives taps and switch changes from every row's holder.
     */
    private final ItemClick clickListener;
    /**
     * Null until setPaliList is called; the adapter then reports zero items.
     */
    private List<SaptahaViewPaliEvent> list;

    /**
     * Whole minutes since the epoch, taken once when the adapter is built.
     */
    private long nowMin = 0;

    public PaliRemindersAdapter(ItemClick clickListener) {
        this.clickListener = clickListener;
        // Integer division truncates; 119,999 ms gives 1, not 2.
        this.nowMin = Calendar.getInstance().getTime().getTime() / 60000;
    }

    @NonNull
    @Override
    public ReminderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pali_reminder_item, parent, false);
        return new ReminderViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ReminderViewHolder holder, int position) {
        // Guards the lookup; with a null list getItemCount returns 0, so rows are not normally
        // bound then.
        if (list != null) {
            SaptahaViewPaliEvent saptahaPaliEvent = list.get(position);
            // Set before setChecked below so that a reminderToggle fired by that call carries this
            // row's id, not the id of the event the recycled holder showed before.
            holder.setEventId(saptahaPaliEvent.paliId);
            // Holders are recycled, so each case sets the views it relies on. A status matching
            // none of the three cases leaves the row as its previous binding left it.
            switch (saptahaPaliEvent.status) {
                case Constants.STATUS_UP_NEXT:
                    holder.mRipplePulseLayout.stopRippleAnimation();
                    holder.progressBar.setVisibility(View.GONE);
                    holder.aSwitch.setVisibility(View.VISIBLE);
                    holder.date.setVisibility(View.GONE);
                    holder.mRipplePulseLayout.setVisibility(View.GONE);
                    holder.aSwitch.setText(saptahaPaliEvent.time);
                    // The checked-change listener stays attached, so a change of checked state made
                    // here also reaches reminderToggle. When reminders are not allowed the switch
                    // is also disabled.
                    holder.aSwitch.setChecked(saptahaPaliEvent.reminderEnabled);
                    if (saptahaPaliEvent.allowReminder) {
                        holder.aSwitch.setEnabled(true);
                    } else {
                        holder.aSwitch.setEnabled(false);
                    }
                    break;
                // Hides the switch; its checked and enabled state are not touched for a current
                // row.
                case Constants.STATUS_NOW:
                    holder.date.setVisibility(View.VISIBLE);
                    holder.date.setText(saptahaPaliEvent.time);
                    holder.completion.setImageResource(R.drawable.ic_baseline_fiber_manual_record_24);
                    holder.mRipplePulseLayout.setVisibility(View.VISIBLE);
                    holder.mRipplePulseLayout.startRippleAnimation();
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // The value is read against the bar's max as set in the layout.
                    holder.progressBar.setProgress(saptahaPaliEvent.progress);
                    holder.aSwitch.setVisibility(View.GONE);
                    break;
                case Constants.STATUS_COMPLETED:
                    holder.date.setVisibility(View.VISIBLE);
                    holder.date.setText(saptahaPaliEvent.time);
                    holder.completion.setImageResource(R.drawable.ic_day_completed);
                    // The ripple layout stays visible but is not animated for a completed row.
                    holder.mRipplePulseLayout.stopRippleAnimation();
                    holder.progressBar.setVisibility(View.GONE);
                    holder.mRipplePulseLayout.setVisibility(View.VISIBLE);
                    holder.aSwitch.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Keeps the list it is given and redraws every row.
     */
    public void setPaliList(List<SaptahaViewPaliEvent> saptahaPaliEvents) {
        this.list = saptahaPaliEvents;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (list != null)
            return list.size();
        else return 0;
    }

    /**
     * Static, so it holds no reference to the adapter; the listener is passed in.
     */
    static class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        public String paliId;
        ItemClick click;
        TextView date;
        RipplePulseLayout mRipplePulseLayout;
        ImageView completion;
        ProgressBar progressBar;
        SwitchMaterial aSwitch;

        public ReminderViewHolder(@NonNull View itemView, ItemClick click) {
            super(itemView);
            date = itemView.findViewById(R.id.text2_content);
            completion = itemView.findViewById(R.id.completion_pic);
            mRipplePulseLayout = itemView.findViewById(R.id.layout_ripple_pulse);
            progressBar = itemView.findViewById(R.id.progressBar);
            this.click = click;
            aSwitch = itemView.findViewById(R.id.switch1);
            // The whole row reports taps as categoryClick.
            itemView.setOnClickListener(this);
            // Attached once here and never removed, so checked changes made while binding are
            // reported too.
            aSwitch.setOnCheckedChangeListener(this);
        }

        public void setEventId(String eventId) {
            this.paliId = eventId;
        }

        @Override
        public void onClick(View view) {
            this.click.categoryClick(paliId);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Reports the new checked state with the id of the event last bound to this holder.
            this.click.reminderToggle(paliId, b);
        }
    }

}
