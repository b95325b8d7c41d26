/*
 * Second Saptaha screen: shows the palis of the selected day, titles the activity with the day's
 * name, and swaps in search results the same way the day list does. It reads the selected day,
 * pali list, search state and selected pali from the activity-scoped SaptahaViewModel, and scrolls
 * to a pali when its id is selected. Tapping a pali stores it for reminders and opens the
 * reminders screen. On view creation it reports VIEW_PALI_LIST and empties the reminders list.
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
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaDay;

import java.util.ArrayList;

public class PaliListFragment extends Fragment implements ItemClick {

    private SaptahaPaliAdapter adapter;
    private SaptahaViewModel viewModel;
    /**
     * Last non-null day received, kept so onResume can restore the title after another screen,
     * such as the reminders list, has set its own.
     */
    private SaptahaDay saptahaDay;
    private SaptahaSearchResultsAdapter searchResultsAdapter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_second, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(SaptahaViewModel.class);
        RecyclerView paliRv = view.findViewById(R.id.paliListRecyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        paliRv.setLayoutManager(linearLayoutManager);
        adapter = new SaptahaPaliAdapter(this);
        paliRv.setAdapter(adapter);
        // Null values are skipped, so the title and cached day keep their previous values.
        viewModel.getSelectedDay().observe(getViewLifecycleOwner(), saptahaDay -> {
            if (saptahaDay != null) {
                this.saptahaDay = saptahaDay;
                requireActivity().setTitle(saptahaDay.dayName);
            }
        });

        viewModel.getSearchQuery().observe(getViewLifecycleOwner(), s -> {
            if (searchResultsAdapter != null) {
                searchResultsAdapter.setQueryText(s);
            }
        });

        viewModel.getSaptahaPaliList().observe(getViewLifecycleOwner(), saptahaPaliEvents -> {
            adapter.setPaliList(saptahaPaliEvents);
        });

        // A null list restores the pali adapter and drops the search adapter; otherwise one search
        // adapter is reused and attached only when it is not already attached.
        viewModel.getSearchResults().observe(getViewLifecycleOwner(), list -> {
            if (list == null) {
                paliRv.setAdapter(adapter);
                searchResultsAdapter = null;
            } else {
                if (searchResultsAdapter == null) {
                    searchResultsAdapter = new SaptahaSearchResultsAdapter(this);
                }
                if (paliRv.getAdapter() != searchResultsAdapter) paliRv.setAdapter(searchResultsAdapter);
                searchResultsAdapter.setResultList(list);
            }
        });

        // Scrolls to the selected pali once its position in the pali adapter is known.
        viewModel.getSelectedPali().observe(getViewLifecycleOwner(), paliId -> {
            if (paliId != null) {
                try {
                    int position = adapter.getPaliPosition(paliId);
                    // -1 is treated as not in the current list, and no scroll happens.
                    if (position != -1) {
                        paliRv.smoothScrollToPosition(position);
                    }
                } catch (Exception e) {
                    // Any failure of the lookup or scroll is printed and ignored, leaving the list
                    // where it was.
                    e.printStackTrace();
                }
            }
        });

        // Reports this screen as the current one.
        viewModel.selectedView.setValue(Constants.VIEW_PALI_LIST);
        // Emptied so the reminders screen opened next starts blank.
        viewModel.remindersList.setValue(new ArrayList<>());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.saptahaDay != null) {
            // Restores the day name as the title when returning to this screen, since
            // onViewCreated may not run again.
            requireActivity().setTitle(saptahaDay.dayName);
        }
    }

    @Override
    public void categoryClick(String paliId) {
        // Stores the tapped pali id through the shared model, then opens the reminders screen.
        viewModel.selectedPaliForReminder(paliId);
        NavHostFragment.findNavController(PaliListFragment.this)
                .navigate(R.id.action_SecondFragment_to_ThirdFragment);
    }

    /**
     * Left empty; switches are handled on the reminders screen.
     */
    @Override
    public void reminderToggle(String paliID, boolean isChecked) {

    }

    /**
     * A result found while a day is open is shown in that day's list, highlighted.
     */
    @Override
    public void searchResultsClick(String dayId, String paliId) {
        viewModel.searchClicked(dayId, paliId);
    }
}
