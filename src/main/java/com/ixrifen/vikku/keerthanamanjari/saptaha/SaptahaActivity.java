/*
 * Hosts the saptaha screen: a toolbar with a search action, a bottom navigation bar and a
 * suggestion card, all driven by LiveData in SaptahaViewModel. onCreate turns bottom-bar taps into
 * view model navigation flags. It also observes the view model's suggestion, search results,
 * selected day, selected view and reminder events to update these widgets. The search view pushes
 * each query change to the view model, and the menu is rebuilt whenever the selected view changes.
 * Reminder toggles become WorkManager jobs that run NotifyWorker thirty minutes before an event,
 * tagged with the event's pali id so they can be cancelled.
 */
package com.ixrifen.vikku.keerthanamanjari.saptaha;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrifen.vikku.keerthanamanjari.ItemClick;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.alarms.NotifyWorker;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaPaliEvent;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SaptahaActivity extends AppCompatActivity implements ItemClick {
    private SaptahaViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saptaha);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        BottomNavigationView navBottom = findViewById(R.id.bottomNavigationView);
        // Selecting the saptaha tab before the listener is attached sets the highlight without
        // triggering any navigation. The listener reads viewModel, which is assigned below, but it
        // only runs on later selections.
        navBottom.setSelectedItemId(R.id.bottom_saptaha);
        navBottom.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.bottom_bhajans) {
                // Choosing the bhajans tab just finishes this activity, returning to the previous
                // one on the back stack.
                finish();
            }
            if (item.getItemId() == R.id.bottom_more)
                viewModel.navigateToMore.setValue(true);
            if (item.getItemId() == R.id.bottom_saptaha) {
                // Returning false leaves the tab unselected while no view has been chosen yet.
                if (viewModel.selectedView.getValue() == null) return false;
                // Reselecting the saptaha tab while another view is showing raises
                // navigateToOriginal; on the day list itself nothing happens.
                if (viewModel.selectedView.getValue() != Constants.VIEW_DAY_LIST) {
                    viewModel.navigateToOriginal.setValue(true);
                }
            }
            return true;
        });
        viewModel = new ViewModelProvider(this).get(SaptahaViewModel.class);

        /*
        setup suggestion cardview.
         */
        View view = findViewById(R.id.suggestion_card_view);
        TextView suggestion = findViewById(R.id.suggestion);
        viewModel.getTranslatedSuggestion().observe(this, suggestionText -> {
            // An empty suggestion hides the whole card rather than showing an empty prefix.
            if (suggestionText.length() == 0) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
                suggestion.setText("Searching for : " + suggestionText);
            }
        });

        /*
        register an observer on search results, when the results are cleared refresh the options menu
         */
        viewModel.getSearchResults().observe(this, saptahaEvents -> {
            // A null list means the results were cleared; rebuilding the menu recreates the search
            // view and reapplies its visibility.
            if(saptahaEvents == null)
                invalidateOptionsMenu();
        });
        /*
        observe a day LiveData to close suggestion card when a day item is selected.
         */
        viewModel.getSelectedDay().observe(this, s -> {
            if (s != null) {
                try{
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // If nothing has focus, getCurrentFocus() yields null and this call throws.
                    // The catch still hides the card, so selecting a day closes it either way.
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    view.setVisibility(View.GONE);
                }catch(Exception e){
                    view.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        });

        viewModel.selectedView.observe(this, integer -> {
            // The bottom bar shows only for views 0 and 9. View 0 reselects the saptaha tab, which
            // then asks for no navigation back; the hidden bar keeps it for views 1 and 2, and
            // view 9 keeps whichever tab is selected. Every view change rebuilds the menu because
            // search visibility depends on the view.
            if (integer == Constants.VIEW_DAY_LIST || integer == Constants.VIEW_MORE) {
                navBottom.setVisibility(View.VISIBLE);
            } else {
                navBottom.setVisibility(View.GONE);
            }
            if(integer == Constants.VIEW_DAY_LIST) {
                navBottom.setSelectedItemId(R.id.bottom_saptaha);
            }
            invalidateOptionsMenu();
        });

        viewModel.reminderToggleEvent.observe(this, event->{
            if(event == null)
                return;
            if (event.reminderEnabled){
                addWorker(event);
            } else{
                removeWorker(event);
            }
            // Clearing the event after handling it stops LiveData from redelivering the same
            // toggle to a new observer, such as after the activity is recreated, which would
            // enqueue or cancel the work a second time.
            viewModel.reminderToggleEvent.setValue(null);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_saptaha, menu);
        // The search item is found by its position in menu_saptaha, so MENU_IDX_SEARCH must match
        // the item order in that menu resource.
        MenuItem menuItem = menu.getItem(Constants.MENU_IDX_SEARCH);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setQueryHint("Pali, Events ...");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                viewModel.setSearchText(query);
                searchView.clearFocus();
                // Both listeners push the text into the view model, on submit and on every
                // keystroke. Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                viewModel.setSearchText(newText);
                return false;
            }
        });
        searchView.setOnCloseListener(() -> {
            // Closing the search view resets the search text to empty.
            viewModel.setSearchText("");
            return false;
        });
        // Before any view is chosen the switch is skipped, and view values not listed keep the
        // visibility given in the menu resource.
        if (viewModel.selectedView.getValue() != null) {
            switch (viewModel.selectedView.getValue()) {
                case Constants.VIEW_DAY_LIST:
                case Constants.VIEW_PALI_LIST:
                    menu.getItem(Constants.MENU_IDX_SEARCH).setVisible(true);
                    break;
                case Constants.VIEW_REMINDERS:
                case Constants.VIEW_MORE:
                    menu.getItem(Constants.MENU_IDX_SEARCH).setVisible(false);
                    break;
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Search is stopped before the activity leaves the foreground.
        viewModel.stopSearch();
        super.onPause();
    }

    private void addWorker(SaptahaPaliEvent event){
        // Both times are reduced to whole minutes, so event.from must use the same millisecond
        // scale as the clock. For example, an event 90 minutes away gives diff 90 and an initial
        // delay of 60 minutes, so the notification fires 30 minutes before the start. An event 30
        // minutes or less away gets no reminder.
        long current = Calendar.getInstance().getTime().getTime() / (1000 * 60);
        long pali = event.from / (1000 * 60);
        long diff = pali - current;
        if(diff <= 30)
            return;
        Data data = new Data.Builder()
                .putString("id", event.paliId)
                .putString("title", event.title)
                .build();

        // The pali id is both input data for NotifyWorker and the tag that removeWorker cancels
        // by. Each enqueue adds a separate request.
        OneTimeWorkRequest notificationWork =
                new OneTimeWorkRequest.Builder(NotifyWorker.class)
                        .setInitialDelay(diff-30, TimeUnit.MINUTES)
                        .setInputData(data)
                        .addTag(event.paliId)
                        .build();
        WorkManager
                .getInstance(this)
                .enqueue(notificationWork);
    }

    private void removeWorker(SaptahaPaliEvent event){
        // Cancels every pending request carrying this pali id as its tag, however many were
        // enqueued.
        WorkManager.getInstance(this).cancelAllWorkByTag(event.paliId);
    }

    @Override
    public void categoryClick(String id) {
        // this method is useless
    }

    @Override
    public void searchResultsClick(String bhajanId, String category) {
        // this method is useless
    }

    @Override
    public void reminderToggle(String paliID, boolean isChecked) {

    }
}
