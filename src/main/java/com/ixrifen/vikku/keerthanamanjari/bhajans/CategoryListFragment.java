/*
 * The entry list screen. It binds the category list, swaps in search results while searching, and
 * shows two live-action cards that each hide when their value is null. A category tap stores the
 * category in the shared HomeViewModel and navigates to the bhajan list. A search-result tap
 * records the hit with searchClicked and goes to the same screen. navigateToMore works as a
 * one-shot flag, and a language change asks the view model to reload categories.
 */
package com.ixrifen.vikku.keerthanamanjari.bhajans;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrifen.vikku.keerthanamanjari.ItemClick;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.data.LiveAction;
import com.ixrifen.vikku.keerthanamanjari.saptaha.CategoryListAdapter;

/**
 * The bhajan categories, or the search results while a search is active, with the live entries
 * above and below.
 */
public class CategoryListFragment extends Fragment implements ItemClick {

    private HomeViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        RecyclerView catRv = view.findViewById(R.id.categoryRecyclerview);
        catRv.setLayoutManager(new LinearLayoutManager(requireActivity()));
        // The adapter uses this context for the Glide image requests of its rows.
        CategoryListAdapter adapter = new CategoryListAdapter(this, requireContext());
        catRv.setAdapter(adapter);
        // BhajanListFragment replaces the activity title with the category name, so the app name
        // is put back each time this view is created.
        requireActivity().setTitle(R.string.app_name);
        // Clears the previous category, so a search covers every bhajan.
        viewModel.setSelectedCategory("nill");
        viewModel.getCategoryList().observe(getViewLifecycleOwner(), adapter::setCategoryList);

        // A null result list means no search is active: the categories come back.
        SearchResultsAdapter.showWhileSearching(viewModel, getViewLifecycleOwner(), catRv, adapter, this);

        // Each card follows its own LiveData, so top and bottom show or hide independently.
        showLiveAction(viewModel.getLiveActionDataTop(), view.findViewById(R.id.live_top));
        showLiveAction(viewModel.getLiveActionDataBottom(), view.findViewById(R.id.live_bottom));

        viewModel.setView(Constants.VIEW_LIST_CATEGORY);
        viewModel.navigateToMore.observe(getViewLifecycleOwner(), aBoolean -> {
            if (aBoolean) {
                // LiveData hands its last value to every new observer. Left true, the flag would
                // navigate again as soon as this view is recreated after returning.
                viewModel.navigateToMore.setValue(false);
                NavHostFragment.findNavController(CategoryListFragment.this).navigate(R.id.action_CategoryList_to_more);
            }
        });
        viewModel.languageChanged.observe(getViewLifecycleOwner(), changed -> {
            if (changed) viewModel.reloadCategories();
        });
    }

    private void showLiveAction(MutableLiveData<LiveAction> liveAction, TextView card) {
        liveAction.observe(getViewLifecycleOwner(), action -> {
            // GONE, not INVISIBLE, so a missing card takes no space in the layout.
            card.setVisibility(action == null ? View.GONE : View.VISIBLE);
            if (action != null) card.setText(action.content);
        });
    }

    @Override
    public void categoryClick(String category) {
        // The category name itself is the value stored and later used for the bhajan query.
        viewModel.setSelectedCategory(category);
        NavHostFragment.findNavController(CategoryListFragment.this).navigate(R.id.action_CategoryList_to_BhajanList);
    }

    @Override
    public void reminderToggle(String paliID, boolean isChecked) {

    }

    @Override
    public void searchResultsClick(String bhajanId, String category) {
        // The hit is recorded in the activity-scoped view model, which outlives this fragment,
        // before the navigation on the next line.
        viewModel.searchClicked(bhajanId, category);
        NavHostFragment.findNavController(CategoryListFragment.this).navigate(R.id.action_CategoryList_to_BhajanList);
    }
}
