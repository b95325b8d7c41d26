/*
 * Third Saptaha screen: lists reminder rows with switches under the title of the pali chosen on
 * the previous screen. It observes the activity-scoped SaptahaViewModel for the chosen event and
 * for the reminders list, and passes each switch change to the model's reminderToggle. Row taps do
 * nothing here. On view creation it reports VIEW_REMINDERS.
 */
package com.ixrifen.vikku.keerthanamanjari.saptaha;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrifen.vikku.keerthanamanjari.ItemClick;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;

public class RemindersListFragment extends Fragment implements ItemClick {

    private PaliRemindersAdapter adapter;
    private SaptahaViewModel viewModel;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reminders_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(SaptahaViewModel.class);
        // The reminders layout reuses the dayListRecyclerview id for its list.
        RecyclerView reminderRv = view.findViewById(R.id.dayListRecyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        reminderRv.setLayoutManager(linearLayoutManager);
        adapter = new PaliRemindersAdapter(this);
        reminderRv.setAdapter(adapter);
        // The pali screen restores its own title in onResume when the user goes back.
        requireActivity().setTitle("Reminders");
        // Both header texts are set each time the chosen event changes; the second line is fixed
        // text.
        viewModel.getSelectedPaliForReminder().observe(getViewLifecycleOwner(), saptahaEvent -> {
            ((TextView) view.findViewById(R.id.day_title)).setText(saptahaEvent.title);
            ((TextView) view.findViewById(R.id.day_title2)).setText("You'll get a notification 30 mins before the selected palis begins");
        });
        // Each new list replaces the adapter's rows; the pali screen empties it before this screen
        // opens.
        viewModel.remindersList.observe(getViewLifecycleOwner(), saptahaViewPaliEvents -> {
            adapter.setPaliList(saptahaViewPaliEvents);
        });
        viewModel.selectedView.setValue(Constants.VIEW_REMINDERS);
    }

    /**
     * Left empty, so tapping a reminder row does nothing.
     */
    @Override
    public void categoryClick(String id) {

    }

    @Override
    public void reminderToggle(String paliID, boolean isChecked) {
        // Reached for user taps and also when binding sets a switch's checked state.
        viewModel.reminderToggle(paliID, isChecked);
    }

    @Override
    public void searchResultsClick(String dayId, String paliId) {
        // Hands both ids to the view model, then navigates with the same action the day list uses.
        viewModel.searchClicked(dayId, paliId);
        NavHostFragment.findNavController(RemindersListFragment.this)
                .navigate(R.id.action_FirstFragment_to_SecondFragment);
    }
}
