/*
 * Holds UI state for the saptaha views. Most LiveData fields are the repository's own instances,
 * exposed as they are, while the selected pali, the selected view and the two navigation flags are
 * created here. The currently selected day id is remembered here and passed to the repository for
 * search and reminder lookups. Selecting a search result chooses its day, clears the search, and
 * publishes the pali id a second later.
 */
package com.ixrifen.vikku.keerthanamanjari.saptaha;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ixrifen.vikku.keerthanamanjari.data.SaptahaDay;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaPaliEvent;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaViewPaliEvent;

import java.util.List;

public class SaptahaViewModel extends AndroidViewModel {
    public final MutableLiveData<List<SaptahaViewPaliEvent>>  remindersList;
    public final MutableLiveData<Integer> selectedView;

    private final SaptahaRepository repository;
    private final MutableLiveData<List<SaptahaViewPaliEvent>> saptahaPaliList;
    private final MutableLiveData<SaptahaDay> selectedDay;
    private final MutableLiveData<List<SaptahaViewPaliEvent>> searchResults;
    private final MutableLiveData<String> translatedSuggestion;
    private final MutableLiveData<String> searchQuery;
    public final MutableLiveData<SaptahaPaliEvent> reminderToggleEvent;
    public final MutableLiveData<Boolean> navigateToMore;
    public final MutableLiveData<Boolean> navigateToOriginal;

    /**
     * Bound to the main looper and used only to delay publishing the selected pali.
     */
    private final Handler handler;

    private final MutableLiveData<String> selectedPali;
    private final MutableLiveData<SaptahaPaliEvent> selectedPaliForReminder;

    private final MutableLiveData<List<SaptahaDay>> saptahaDayList;

    /**
     * "nill" means no day has been chosen yet. setSearchText and selectedPaliForReminder still
     * pass it to the repository until a day is selected.
     */
    private String seldayId = "nill";

    public SaptahaViewModel(@NonNull Application application) {
        super(application);
        repository = new SaptahaRepository(application);
        saptahaDayList = repository.getSaptahaDayList();
        saptahaPaliList = repository.getSaptahaPaliList();
        selectedDay = repository.getSelectedDay();
        searchResults = repository.getSearchResults();
        translatedSuggestion = repository.getTranslatedSuggestion();
        searchQuery = repository.getSearchQuery();
        handler = new Handler(Looper.getMainLooper());

        selectedPali = new MutableLiveData<>();
        selectedPaliForReminder = repository.getSelectedPaliForReminder();

        remindersList = repository.remindersList;
        selectedView = new MutableLiveData<>();
        reminderToggleEvent = repository.reminderToggleEvent;

        navigateToMore = new MutableLiveData<>();
        // Both flags start false so observers see a defined value when they first subscribe.
        navigateToMore.setValue(false);
        navigateToOriginal = new MutableLiveData<>();
        navigateToOriginal.setValue(false);
    }

    public MutableLiveData<SaptahaPaliEvent> getSelectedPaliForReminder() {
        return selectedPaliForReminder;
    }
    public MutableLiveData<String> getSelectedPali() { return selectedPali; }
    public MutableLiveData<SaptahaDay> getSelectedDay() {
        return selectedDay;
    }

    public MutableLiveData<List<SaptahaDay>> getSaptahaDayList() {
        return saptahaDayList;
    }

    public MutableLiveData<List<SaptahaViewPaliEvent>> getSaptahaPaliList() {
        return saptahaPaliList;
    }

    public void setSelectedSaptahaDay(String saptahadayId) {
        seldayId = saptahadayId;
        // seldayId is updated even for "nill", but the repository's selected day only changes for
        // a real id, so the repository keeps its previous day.
        if (!seldayId.equals("nill")) repository.setSelectedDay(saptahadayId);
    }

    public void stopSearch() {
        repository.stopSearch();
    }

    public MutableLiveData<List<SaptahaViewPaliEvent>> getSearchResults() {
        return searchResults;
    }
    public MutableLiveData<String> getTranslatedSuggestion () {
        return translatedSuggestion;
    }

    public MutableLiveData<String> getSearchQuery() {
        return searchQuery;
    }

    public void setSearchText(String text) {
        // An empty query clears the repository's results instead of running a search; any other
        // text is searched within the day held in seldayId.
        if (text.isEmpty()) {
            repository.clearSearchResults();
        } else {
            repository.setSearchText(text, seldayId);
        }
    }

    public void searchClicked(String dayId, String paliId) {
        setSelectedSaptahaDay(dayId);
        setSearchText("");

        // Runs 1000 ms after the day selection and search clear are requested. postValue hands the
        // id to the main thread, so observers of selectedPali receive it after that delay.
        handler.postDelayed(() -> {
            selectedPali.postValue(paliId);
        }, 1000L);
    }

    public void selectedPaliForReminder(String paliId) {
        repository.selectedPaliForReminder(paliId, seldayId);
    }

    public void reminderToggle(String paliId, boolean action) {
        repository.reminderToggle(paliId, action);
    }
}
