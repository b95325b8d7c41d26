/*
 * Shares the activity-scoped HomeViewModel with the other list screens. The selected category
 * becomes the title, and the bhajan list fills the adapter. A search hit arrives as a prefixed
 * key: "sel:" scrolls to the row and highlights it, and "cli:" opens the bhajan. A row tap stores
 * the selected bhajan and then navigates to the bhajan view. On a language change, the current
 * category is set again.
 */
package com.ixrifen.vikku.keerthanamanjari.bhajans;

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

/**
 * The bhajans of the selected category, in their order, or its search results while a search is
 * active.
 */
public class BhajanListFragment extends Fragment implements ItemClick {

    private HomeViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bhajan_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scoping to the activity gives this fragment and CategoryListFragment the same
        // HomeViewModel instance, which carries the category and search state between them.
        viewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        RecyclerView bhajanRv = view.findViewById(R.id.bhajanListRecyclerview);
        bhajanRv.setLayoutManager(new LinearLayoutManager(requireActivity()));
        BhajanListAdapter adapter = new BhajanListAdapter(this);
        bhajanRv.setAdapter(adapter);

        // The view lifecycle owner removes these observers when the view is destroyed, so they do
        // not pile up when it is recreated.
        viewModel.getSelectedCategory().observe(getViewLifecycleOwner(), category -> requireActivity().setTitle(category));
        viewModel.getBhajanList().observe(getViewLifecycleOwner(), adapter::setBhajanList);

        // The category's search results cover its bhajans; null brings the bhajans back.
        SearchResultsAdapter.showWhileSearching(viewModel, getViewLifecycleOwner(), bhajanRv, adapter, this);

        // A search result is first scrolled to and highlighted ("sel:<id>"), then opened ("cli:<id>").
        viewModel.getSearchedBhajan().observe(getViewLifecycleOwner(), key -> {
            if (key == null) return;
            // Both prefixes are four characters long, so "sel:42" yields the id "42".
            String bhajanId = key.substring(4);
            if (key.startsWith("sel:")) {
                int position = adapter.getBhajanPosition(bhajanId);
                // getBhajanPosition returns -1 when the id is not in the current list. Nothing
                // scrolls then.
                if (position != -1) bhajanRv.scrollToPosition(position);
            } else if (key.startsWith("cli:")) {
                categoryClick(bhajanId);
            }
        });

        viewModel.setView(Constants.VIEW_LIST_BHAJAN);
        viewModel.languageChanged.observe(getViewLifecycleOwner(), changed -> {
            // Passes the current value back in, which may be null, so whatever the view model does
            // on a category change runs again for the same category.
            if (changed) viewModel.setSelectedCategory(viewModel.getSelectedCategory().getValue());
        });
    }

    @Override
    public void categoryClick(String bhajanId) {
        // The selection is stored in the shared view model, which outlives this fragment, before
        // navigating away.
        viewModel.setSelectedBhajan(bhajanId);
        NavHostFragment.findNavController(BhajanListFragment.this).navigate(R.id.action_BhajanList_to_ViewBhajan);
    }

    @Override
    public void reminderToggle(String paliID, boolean isChecked) {

    }

    @Override
    public void searchResultsClick(String bhajanId, String category) {
        // Unlike CategoryListFragment, no navigation follows here, so the screen stays on this
        // list.
        viewModel.searchClicked(bhajanId, category);
    }
}
