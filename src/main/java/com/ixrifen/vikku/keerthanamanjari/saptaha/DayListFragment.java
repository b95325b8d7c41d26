/*
 * First screen of the Saptaha flow: lists the days and swaps the same RecyclerView over to search
 * results while a search is active. Its state lives in the activity-scoped SaptahaViewModel, which
 * the pali and reminder screens also use. On each view creation it resets the selected day,
 * empties the pali list and reports VIEW_DAY_LIST. A day tap records the day and opens the pali
 * list; a search result tap hands day and pali to the view model before the same navigation.
 */
package com.ixrifen.vikku.keerthanamanjari.saptaha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrifen.vikku.keerthanamanjari.ItemClick;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;

import java.util.ArrayList;

public class DayListFragment extends Fragment implements ItemClick {

    private SaptahaDaysAdapter adapter;
    private SaptahaViewModel viewModel;
    /**
     * Exists only while search results are shown; null otherwise.
     */
    private SaptahaSearchResultsAdapter searchResultsAdapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_days_list, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel = new ViewModelProvider(requireActivity()).get(SaptahaViewModel.class);
        RecyclerView dayRv = view.findViewById(R.id.dayListRecyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        dayRv.setLayoutManager(linearLayoutManager);
        // This fragment is the ItemClick target for both adapters, so day taps and result taps
        // arrive in the methods below.
        adapter = new SaptahaDaysAdapter(this);
        dayRv.setAdapter(adapter);
        requireActivity().setTitle("Bhajana Saptaha");
        // Clears the selection on each view creation by passing "nill" instead of a day id.
        viewModel.setSelectedSaptahaDay("nill");
        viewModel.getSaptahaDayList().observe(getViewLifecycleOwner(), saptahaDayEvents -> {
            adapter.setDayList(saptahaDayEvents);
        });

        // Forwards query text to the search adapter when one exists; while no search is shown, the
        // value is ignored.
        viewModel.getSearchQuery().observe(getViewLifecycleOwner(), s -> {
            if (searchResultsAdapter != null) {
                searchResultsAdapter.setQueryText(s);
            }
        });

        // A null result list means no search is active: the day adapter is restored and the search
        // adapter dropped, so the next search builds a new one. Non-null lists reuse the existing
        // search adapter, which a list view made again gets back.
        viewModel.getSearchResults().observe(getViewLifecycleOwner(), list -> {
            if (list == null) {
                dayRv.setAdapter(adapter);
                searchResultsAdapter = null;
            } else {
                if (searchResultsAdapter == null) {
                    searchResultsAdapter = new SaptahaSearchResultsAdapter(this);
                }
                // setAdapter is called only when the search adapter is not already attached, so
                // later result updates refresh the list without swapping the adapter again.
                if (dayRv.getAdapter() != searchResultsAdapter) dayRv.setAdapter(searchResultsAdapter);
                searchResultsAdapter.setResultList(list);
            }
        });

        // Reports this screen as the current one in the shared model.
        viewModel.selectedView.setValue(Constants.VIEW_DAY_LIST);
        viewModel.navigateToMore.observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean) {
                // Reset before navigating so the flag does not trigger the move a second time when
                // the observer is attached again.
                viewModel.navigateToMore.setValue(false);
                NavHostFragment.findNavController(DayListFragment.this).navigate(R.id.action_FirstFragment_to_more);
            }
        });
        // Emptied so a pali list opened next starts blank instead of showing the previous day's
        // palis.
        viewModel.getSaptahaPaliList().setValue(new ArrayList<>());

    }

    @Override
    public void categoryClick(String dayId) {
        viewModel.setSelectedSaptahaDay(dayId);
        NavHostFragment.findNavController(DayListFragment.this)
                .navigate(R.id.action_FirstFragment_to_SecondFragment);
    }

    /**
     * Left empty; reminders are not toggled from this screen.
     */
    @Override
    public void reminderToggle(String paliID, boolean isChecked) {

    }

    /**
     * Unlike categoryClick, this passes both ids to searchClicked, which the pali screen's
     * selected-day and selected-pali observers follow.
     */
    @Override
    public void searchResultsClick(String dayId, String paliId) {
        viewModel.searchClicked(dayId, paliId);
        NavHostFragment.findNavController(DayListFragment.this)
                .navigate(R.id.action_FirstFragment_to_SecondFragment);
    }
}
