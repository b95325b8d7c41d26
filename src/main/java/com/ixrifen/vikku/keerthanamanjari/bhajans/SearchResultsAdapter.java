/*
 * Lists bhajan search results in a RecyclerView. Each row shows "category | title" with every
 * occurrence of the current query highlighted, and a peek text with one highlighted range given by
 * the result item. Clicking a row passes the bound bhajan id and category to
 * ItemClick.searchResultsClick. showWhileSearching links a new instance to HomeViewModel's query
 * and results LiveData, so the results replace a list adapter while a search is active.
 */
package com.ixrifen.vikku.keerthanamanjari.bhajans;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrifen.vikku.keerthanamanjari.ItemClick;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.data.Bhajan;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.SearchResultItem;

import java.util.List;

public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ResultsViewHolder> {

    private final ItemClick clickListener;
    private List<SearchResultItem> list;
    /**
     * Must never be null because getText calls query.isEmpty(); empty means no highlighting.
     */
    String query = "";

    public SearchResultsAdapter(ItemClick clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ResultsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item, parent, false);
        return new ResultsViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ResultsViewHolder holder, int position) {
        // Before setResultList runs, getItemCount reports 0, so no row is bound.
        if(list!=null){
            SearchResultItem searchResultItem = list.get(position);
            Bhajan bhajan = searchResultItem.bhajan;
            // The whole joined string is searched, so matches can fall in the category, the
            // separator or the title; with query "ma", category "Devi" and title "Amma", the text
            // "Devi  |  Amma" gets a highlight over indices 11 to 13.
            String titleString = bhajan.category + "  |  " + bhajan.title;
            holder.title.setText(getText(titleString));
            holder.peek.setText(getTextPeek(searchResultItem.displayText, searchResultItem.spanStart, searchResultItem.spanEnd));
            // Holders are recycled across positions, so the ids must be set on every bind for
            // clicks to report the row actually shown.
            holder.setUid(bhajan.bhajanId, bhajan.category);
        }
    }

    /**
     * Shows the search results in place of listAdapter while they are not null, and listAdapter
     * again on null. The results adapter belongs to this one view, so a view made again gets its own.
     */
    static void showWhileSearching(HomeViewModel viewModel, LifecycleOwner owner, RecyclerView rv,
                                   RecyclerView.Adapter<?> listAdapter, ItemClick clickListener) {
        SearchResultsAdapter results = new SearchResultsAdapter(clickListener);
        // A null query is turned into "" so that getText can call isEmpty on it.
        viewModel.getSearchQuery().observe(owner, s -> results.setQueryText(s == null ? "" : s));
        viewModel.getSearchResults().observe(owner, list -> {
            if (list == null) {
                rv.setAdapter(listAdapter);
            } else {
                // Swap adapters only when coming from the list adapter; later result updates reuse
                // the attached adapter and refresh it through setResultList.
                if (rv.getAdapter() != results) rv.setAdapter(results);
                results.setResultList(list);
            }
        });
    }

    public void setResultList(List<SearchResultItem> list) {
        this.list = list;
        // Every row is redrawn on each new list; no diffing is done.
        notifyDataSetChanged();
    }

    /**
     * Changing the query does not redraw rows; set it before setResultList so the new rows are
     * bound with it.
     */
    public void setQueryText(String str){
        query = str;
    }

    private Spannable getText(String str){
        if(str==null) str = "";
        Spannable spannable = new SpannableString(str);
        int index = 0;

        // An empty query would match at the same index forever
        while (index !=-1 && !query.isEmpty()){
            // indexOf is case-sensitive, so "Ma" does not highlight "ma".
            index = str.indexOf(query,index);

            if (index != -1) {
                int startSpan=index;
                int endSpan= index+query.length();
                spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#FFCA28")), startSpan, endSpan, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Skipping past the whole match keeps highlights from overlapping: query "aa" in
                // "aaa" marks only indices 0 to 2.
                index+=query.length();
            }
        }

        return spannable;
    }

    private Spannable getTextPeek(String str, int start, int end){

        Spannable spannable = new SpannableString(str);
        // Unlike the title, only one range is marked; setSpan throws IndexOutOfBoundsException if
        // start or end falls outside the text or end is before start.
        spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#FFCA28")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    @Override
    public int getItemCount() {
        if(list!=null)
            return list.size();

        return 0;
    }

    static class ResultsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView title, peek;
        ItemClick click;
        String bid, cat;

        public void setUid(String bid, String cat) {
            this.bid = bid;
            this.cat = cat;
        }

        public ResultsViewHolder(View itemView, ItemClick clickListener) {
            super(itemView);
            title = itemView.findViewById(R.id.text1);
            peek = itemView.findViewById(R.id.text2);
            click = clickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Sends the ids stored by the last setUid call for this holder.
            click.searchResultsClick(bid,cat);
        }

    }
}
