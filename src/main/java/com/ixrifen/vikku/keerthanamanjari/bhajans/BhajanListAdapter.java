/*
 * Binds BhajanWID rows into search_result_item views and reports a row tap through
 * ItemClick.categoryClick with that bhajan's id. setBhajanList replaces the list whole.
 * getBhajanPosition scans the list for an id and stores the match in selectedPosition. A full
 * rebind then paints that row and clears the colour on all others.
 */
package com.ixrifen.vikku.keerthanamanjari.bhajans;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrifen.vikku.keerthanamanjari.ItemClick;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.BhajanWID;

import java.util.List;

/**
 * Lists bhajans by seq and title. At most one row is highlighted, chosen through getBhajanPosition.
 */
public class BhajanListAdapter extends RecyclerView.Adapter<BhajanListAdapter.BhajanViewHolder> {

    private final ItemClick clickListener;
    private List<BhajanWID> list;
    /**
     * -1 means no row is highlighted. This is a position, not an id, so after setBhajanList swaps
     * the list it points at whatever row now sits there.
     */
    private int selectedPosition = -1;

    public BhajanListAdapter(ItemClick clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public BhajanViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
        return new BhajanViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull BhajanViewHolder holder, int position) {
        BhajanWID bhajan = list.get(position);
        // Holders are recycled, so the id is rewritten on each bind and a click reports the row
        // last bound.
        holder.bid = bhajan.bhajanId;
        holder.seq.setText(String.valueOf(bhajan.seq));
        holder.title.setText(bhajan.title);
        // Every bind sets a colour, so a recycled view never keeps an earlier highlight.
        holder.itemView.setBackgroundColor(position == selectedPosition ? Color.parseColor("#FFCA28") : Color.TRANSPARENT);
    }

    public void setBhajanList(List<BhajanWID> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Highlights the row of this bhajan and returns its position, or -1 when it is not listed.
     */
    public int getBhajanPosition(String bhajanId) {
        selectedPosition = -1;
        // The loop does not stop at the first match, so if an id appears twice the last position
        // wins. A null list leaves -1.
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).bhajanId.equals(bhajanId)) selectedPosition = i;
        }
        // The previously highlighted row also has to lose its colour, so every row is rebound.
        notifyDataSetChanged();
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class BhajanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView seq, title;
        ItemClick click;
        String bid;

        BhajanViewHolder(View itemView, ItemClick clickListener) {
            super(itemView);
            seq = itemView.findViewById(R.id.text1);
            title = itemView.findViewById(R.id.text2);
            click = clickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The bhajan id travels through categoryClick. BhajanListFragment handles that call by
            // opening the bhajan.
            click.categoryClick(bid);
        }
    }
}
