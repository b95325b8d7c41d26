/*
 * Lists search results for saptaha pali events, showing a short excerpt of each title around the
 * first match of the current query, with the match highlighted. The query is held on the adapter
 * and read during binding, and setResultList replaces the list and rebinds every row. Each row
 * also reflects the event's status: a reminder bell, a pulsing live marker with a progress bar, or
 * a completed icon. Tapping a row reports its day id and pali id through ItemClick.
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

public class SaptahaSearchResultsAdapter extends RecyclerView.Adapter<SaptahaSearchResultsAdapter.ResultsViewHolder> {
    private final ItemClick clickListener;
    /**
     * Null until setResultList is called; getItemCount then returns 0, so nothing is bound.
     */
    private List<SaptahaViewPaliEvent> list;
    /**
     * Only read when a row is bound. Set it before setResultList so that the rebind triggered
     * there uses the new query.
     */
    String query = "";

    public SaptahaSearchResultsAdapter(ItemClick itemClick) {
        this.clickListener = itemClick;
    }

    @Override
    @NonNull
    public ResultsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.saptaha_pali_event_item, parent, false);
        return new ResultsViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(final ResultsViewHolder holder, int position) {
        if (list != null) {
            SaptahaViewPaliEvent current = list.get(position);
            // Ids are stored on the holder so its click handler reports the event from the row's
            // latest binding.
            holder.setEventId(current.paliId, current.sdId);
            holder.title.setText(getTextPeek(current.title));
            // Selecting the TextView lets a single-line marquee scroll the excerpt, if the layout
            // enables one.
            holder.title.setSelected(true);

            // Empty content collapses the second line entirely rather than leaving a blank gap;
            // the else branch makes a recycled row's line visible again.
            if (current.content.isEmpty()) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(current.content);
                holder.content.setSelected(true);
            }

            holder.date.setText(current.time);

            // Rows are recycled, so each branch resets the ripple and progress bar it might have
            // inherited. A status that matches none of the cases leaves the views as the previous
            // binding set them.
            switch (current.status) {
                case Constants.STATUS_UP_NEXT: //Incomplete
                    holder.mRipplePulseLayout.stopRippleAnimation();
                    holder.progressBar.setVisibility(View.GONE);
                    // With no reminder the whole ripple layout is hidden and the completion icon
                    // is left unchanged.
                    if (current.reminderEnabled) {
                        holder.completion.setImageResource(R.drawable.ic_twotone_notifications_active_24);
                        holder.mRipplePulseLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.mRipplePulseLayout.setVisibility(View.GONE);
                    }
                    break;
                case Constants.STATUS_NOW: //Resume (Progress)
                    holder.completion.setImageResource(R.drawable.ic_baseline_fiber_manual_record_24);
                    holder.mRipplePulseLayout.setVisibility(View.VISIBLE);
                    holder.mRipplePulseLayout.startRippleAnimation();
                    holder.progressBar.setVisibility(View.VISIBLE);
                    // progress is passed straight to the bar, so it is read against the bar's
                    // configured maximum.
                    holder.progressBar.setProgress(current.progress);
                    break;
                case Constants.STATUS_COMPLETED: //Completed
                    holder.completion.setImageResource(R.drawable.ic_day_completed);
                    holder.mRipplePulseLayout.stopRippleAnimation();
                    holder.mRipplePulseLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }

    //Search results methods begin
    public void setResultList(List<SaptahaViewPaliEvent> resultList) {
        list = resultList;
        notifyDataSetChanged();
    }

    public void setQueryText(String text) {
        query = text;
    }

    /**
     * Marks every non-overlapping occurrence of the query, resuming the scan from the end of each
     * match. For "aaaa" and query "aa" that gives 0 to 2 and 2 to 4.
     */
    private Spannable getText(String text) {
        if (text == null) {
            text = "";
        }

        final Spannable spannable = new SpannableString(text);

        int startIndexOfMatch = 0;

        while (startIndexOfMatch != -1) {
            startIndexOfMatch = text.indexOf(query, startIndexOfMatch);
            if (startIndexOfMatch != -1) {
                spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#FFCA28")), startIndexOfMatch, startIndexOfMatch + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startIndexOfMatch += query.length();
            }
        }
        return spannable;
    }

    // Cuts out a few words around the first match and highlights the match
    private Spannable getTextPeek(String text) {
        int words = 4;
        if (text == null) {
            text = "";
        }
        int query_length = query.length();
        int text_length = text.length();
        int startIndexOfMatch = 0;
        Spannable spannable;

        // Only the first occurrence is used. If the query is absent this is -1 and start becomes
        // 0, and the highlight offset below goes negative. That makes the span call throw, and the
        // catch then returns the full text without a highlight.
        startIndexOfMatch = text.indexOf(query, startIndexOfMatch);
        // start begins one past the match (on it when it ends the text) so the backward walk covers
        // the match's own word. end is the first char after the match.
        int start = Math.min(startIndexOfMatch + 1, text_length - 1), end = startIndexOfMatch + query_length;
        // Each pass crosses one word backward and ends on the char before a space. Example: for
        // "the quick brown fox jumps" and query "brown" (match at 10), the walk passes "quick" and
        // then reaches index 0 inside "the". After the adjustment below, start is 0.
        while (words > 0) {
            try {
                while (text.charAt(start) != ' ') {
                    // Stops at index 0 or 60 chars (20 * 3) before the match. words = 0 followed by
                    // the decrement below leaves -1, which ends the outer loop.
                    if (start == 0 || startIndexOfMatch - start > 20 * 3) {
                        words = 0;
                        break;
                    }
                    start--;
                }
                start--;
                words--;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // The backward walk stops one char before the first kept char, so this steps forward onto
        // it.
        start += 1;
        // Walks forward until words is back at 4. That is usually 4 words, 5 if the backward walk
        // hit its limit, and fewer if it ran off the text start.
        while (words != 4) {
            try {
                while (text.charAt(end) != ' ') {
                    // Stops at the last char or at 60 chars plus the query length past the match.
                    // words = 3 plus the increment below gives exactly 4.
                    if (end == text_length - 1 || end - startIndexOfMatch > 20 * 3 + query_length) {
                        words = 3;
                        break;
                    }
                    end++;
                }
                // In the example the forward walk crosses "fox" and stops at the last char of
                // "jumps". That leaves end at 25, the text length, so the excerpt is the whole
                // string with 10 to 15 highlighted.
                end++;
                words++;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        try {
            // Span offsets are shifted by start because they index into the substring, not the
            // original text.
            spannable = new SpannableString(text.substring(start, end));
            spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#FFCA28")), startIndexOfMatch - start, startIndexOfMatch + query_length - start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            e.printStackTrace();
            spannable = new SpannableString(text);
        }

        return spannable;
    }

    @Override
    public int getItemCount() {
        if (list != null)
            return list.size();
        return 0;
    }

    static class ResultsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView content;
        TextView date;
        ImageView completion;
        ItemClick click;
        /**
         * Set on each bind through setEventId and read on click.
         */
        public String dayid;
        public String paliid;
        RipplePulseLayout mRipplePulseLayout;
        ProgressBar progressBar;

        public ResultsViewHolder(View itemView, ItemClick clickItem) {
            super(itemView);
            title = itemView.findViewById(R.id.day_title);
            content = itemView.findViewById(R.id.day_title2);
            date = itemView.findViewById(R.id.text2_content);
            completion = itemView.findViewById(R.id.completion_pic);
            mRipplePulseLayout = itemView.findViewById(R.id.layout_ripple_pulse);
            progressBar = itemView.findViewById(R.id.progressBar);
            click = clickItem;
            itemView.setOnClickListener(this);
        }

        public void setEventId(String paliId, String saptahadayId) {
            dayid = saptahadayId;
            paliid = paliId;
        }

        @Override
        public void onClick(View v) {
            click.searchResultsClick(dayid, paliid);
        }
    }
}
