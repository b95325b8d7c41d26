/*
 * Holds the home screen's observable state for an activity and its fragments, which share one
 * instance through an activity-scoped ViewModelProvider. The constructor creates a HomeRepository
 * and takes most LiveData objects from its getters, so observers see whatever values the
 * repository sets on them. The view model creates selectedView, selectedCategory and the two
 * navigation flags itself. Commands such as selecting a bhajan, toggling language or searching are
 * forwarded to the repository. The search call also passes along the current selectedCategory
 * value.
 */
package com.ixrifen.vikku.keerthanamanjari.bhajans;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ixrifen.vikku.keerthanamanjari.data.Bhajan;
import com.ixrifen.vikku.keerthanamanjari.data.LiveAction;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.BhajanWID;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.Category;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.SearchResultItem;

import java.util.List;

public class HomeViewModel extends AndroidViewModel {

    private final MutableLiveData<List<Category>> categoryList;
    private final MutableLiveData<List<BhajanWID>> bhajanList;
    private final MutableLiveData<Bhajan> selectedBhajan;
    private final MutableLiveData<Integer> selectedView;
    private final MutableLiveData<String> selectedCategory;

    private final MutableLiveData<String> searchedBhajan;
    private final MutableLiveData<List<SearchResultItem>> searchResults;
    private final MutableLiveData<String> translatedSuggestion;
    private final MutableLiveData<String> searchQuery;
    private final MutableLiveData<LiveAction> liveActionDataTop;
    private final MutableLiveData<LiveAction> liveActionDataBottom;

    /**
     * Public fields are observed and written directly by fragments; ViewBhajanFragment sets
     * languageChanged back to false once it has handled a change.
     */
    public final MutableLiveData<Boolean> languageChanged;
    public final MutableLiveData<Boolean> navigateToMore;
    public final MutableLiveData<Boolean> navigateToOriginal;

    private final HomeRepository repository;

    public HomeViewModel(Application app) {
        super(app);

        // Created with the Application rather than an Activity, so the repository does not keep a
        // screen alive.
        repository = new HomeRepository(app);

        categoryList = repository.getCategoryList();
        selectedBhajan = repository.getSelectedBhajan();
        bhajanList = repository.getBhajanList();
        // Both start with no value, so getSelectedCategory().getValue() is null until
        // setSelectedCategory or searchClicked runs.
        selectedView = new MutableLiveData<>();
        selectedCategory = new MutableLiveData<>();
        searchResults = repository.getSearchResults();
        translatedSuggestion = repository.getTranslatedSuggestion();
        searchQuery = repository.getSearchQuery();
        searchedBhajan = repository.getSearchedBhajan();
        liveActionDataTop = repository.getLiveActionDataTop();
        liveActionDataBottom = repository.getLiveActionDataBottom();
        languageChanged = repository.languageChanged;

        navigateToMore = new MutableLiveData<>();
        // Starting at false gives observers a Boolean to unbox rather than null.
        navigateToMore.setValue(false);

        navigateToOriginal = new MutableLiveData<>();
        navigateToOriginal.setValue(false);
    }

    public int getSelectedLanguage() {
        return repository.selectedLanguage;
    }

    public void languageToggle() {
        repository.toggleLanguage();
    }

    public MutableLiveData<LiveAction> getLiveActionDataBottom() {
        return liveActionDataBottom;
    }

    public MutableLiveData<LiveAction> getLiveActionDataTop() {
        return liveActionDataTop;
    }

    public MutableLiveData<String> getSelectedCategory() {
        return selectedCategory;
    }

    public void setView(int i){
        // postValue can be called from any thread, but the value is applied later on the main
        // thread, so getSelectedView().getValue() may still show the old view right after this
        // call.
        selectedView.postValue(i);
    }

    public void setSelectedBhajan(String bid) {
        repository.setSelectedBhajan(bid);
    }

    public void setSelectedCategory(String cid) {
        // setValue must run on the main thread; the id is stored here first, so observers and
        // later setSearchText calls read the new category.
        selectedCategory.setValue(cid);
        repository.setSelectedCategory(cid);
    }

    public MutableLiveData<List<Category>> getCategoryList() {
        return categoryList;
    }

    public MutableLiveData<List<BhajanWID>> getBhajanList() {
        return bhajanList;
    }

    public MutableLiveData<Bhajan> getSelectedBhajan() {
        return selectedBhajan;
    }

    public MutableLiveData<Integer> getSelectedView() {
        return selectedView;
    }

    public void bhajanLikeChanged(){
        repository.bhajanLikeChanged();
    }

    public void setSearchText(String str) {
        // A null str throws on isEmpty. Empty text clears the results instead of searching.
        // Otherwise the query goes out with the current category, which is null if none was
        // selected; for example, typing "ra" after selecting category "c1" calls
        // setSearchText("ra", "c1").
        if(str.isEmpty())
            repository.clearSearchResults();
        else
            repository.setSearchText(str, selectedCategory.getValue());
    }

    public MutableLiveData<List<SearchResultItem>> getSearchResults() {
        return searchResults;
    }

    public MutableLiveData<String> getTranslatedSuggestion() {
        return translatedSuggestion;
    }

    public MutableLiveData<String> getSearchQuery() {
        return searchQuery;
    }

    public MutableLiveData<String> getSearchedBhajan() {
        return searchedBhajan;
    }

    /**
     * The category of the clicked result becomes the selected category and the search is cleared,
     * so the category's list shows, before the repository is told about the click.
     */
    public void searchClicked(String bid, String cid){
        selectedCategory.setValue(cid);
        setSearchText("");
        repository.searchClicked(bid, cid);
    }

    public void listenToLiveActions() {
        repository.listenToLiveActions();
    }

    public void stopSearch() {
        repository.stopSearch();
    }

    public void reloadCategories() {
        repository.reloadCategories();
    }
}
