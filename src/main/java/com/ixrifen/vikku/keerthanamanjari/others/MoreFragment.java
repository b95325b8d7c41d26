/*
 * Menu screen with links to the feedback and about screens, hosted by either the home or the
 * Saptaha activity. It detects the host from its class's simple name, takes that activity's scoped
 * view model, marks the current view as VIEW_MORE and watches the model's navigateToOriginal flag.
 * When the flag turns true, it resets the flag to false and performs a back press on the activity,
 * leaving this screen.
 */
package com.ixrifen.vikku.keerthanamanjari.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.bhajans.HomeViewModel;
import com.ixrifen.vikku.keerthanamanjari.saptaha.SaptahaViewModel;

public class MoreFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private SaptahaViewModel saptahaViewModel;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_moret, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The check uses contains on the simple name, so any host whose name includes either text
        // matches. A host matching neither gets no view model, and only the two links below work.
        String className = requireActivity().getClass().getSimpleName();
        if (className.contains("HomeActivity")) {
            homeViewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
            homeViewModel.setView(Constants.VIEW_MORE);
            homeViewModel.navigateToOriginal.observe(getViewLifecycleOwner(), aBoolean -> {
                if (aBoolean) {
                    // Reset before the back press so the event is handled once and is not handled
                    // again when a new observer is attached and receives the last value.
                    homeViewModel.navigateToOriginal.setValue(false);
                    requireActivity().onBackPressed();
                }
            });
        } else if (className.contains("SaptahaActivity")) {
            saptahaViewModel = new ViewModelProvider(requireActivity()).get(SaptahaViewModel.class);
            // Writes the Saptaha model's selectedView directly, where the home model is told
            // through setView.
            saptahaViewModel.selectedView.setValue(Constants.VIEW_MORE);
            saptahaViewModel.navigateToOriginal.observe(getViewLifecycleOwner(), aBoolean -> {
                if (aBoolean) {
                    saptahaViewModel.navigateToOriginal.setValue(false);
                    requireActivity().onBackPressed();
                }
            });
        }

        View feedbackbutton = view.findViewById(R.id.lin_feedback);
        // Both links start their activity from the host, so they work whichever activity holds
        // this fragment.
        feedbackbutton.setOnClickListener(v -> requireActivity().startActivity(new Intent(requireActivity(), FeedbackActivity.class)));
        View aboutbutton = view.findViewById(R.id.lin_about);
        aboutbutton.setOnClickListener(v -> requireActivity().startActivity(new Intent(requireActivity(), AboutActivity.class)));
    }
}
