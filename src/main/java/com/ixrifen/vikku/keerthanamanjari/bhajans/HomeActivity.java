/*
 * Hosts the main screen, a toolbar, bottom navigation bar and search box, all driven by LiveData
 * held in a shared HomeViewModel. Each view type the view model emits is cached in viewType and
 * passed to updateUi, which sets the up button and invalidates the options menu so
 * onCreateOptionsMenu rebuilds the menu items and bottom bar visibility for that type. Search text
 * flows from the SearchView into the view model, and its suggestion and searched-bhajan values
 * flow back to show a suggestion card or hide the keyboard. The chosen language is saved to shared
 * preferences whenever the view model reports a change.
 */
package com.ixrifen.vikku.keerthanamanjari.bhajans;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixrifen.vikku.keerthanamanjari.ItemClick;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.data.Bhajan;
import com.ixrifen.vikku.keerthanamanjari.others.FeedbackActivity;
import com.ixrifen.vikku.keerthanamanjari.saptaha.SaptahaActivity;

public class HomeActivity extends AppCompatActivity implements ItemClick {

    private HomeViewModel viewModel;
    private BottomNavigationView navigationView;
    /**
     * Last view type received from the view model, read by onCreateOptionsMenu and updateUi; it
     * keeps the int default until the observer first fires.
     */
    private int viewType;
    /**
     * Latest bhajan from the view model, used to build the "Suggest an edit" feedback extra.
     */
    private Bhajan bhajan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        viewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        navigationView = findViewById(R.id.bottomtab);

        // Handle bottom navigation
        navigationView.setOnItemSelectedListener(item -> {
            // Saptaha opens its own activity; returning false stops the tab from being marked
            // selected, so the current tab stays highlighted.
            if (item.getItemId() == R.id.bottom_saptaha) {
                startActivity(new Intent(HomeActivity.this, SaptahaActivity.class));
                return false;
            }
            if (item.getItemId() == R.id.bottom_more)
                viewModel.navigateToMore.setValue(true);
            if (item.getItemId() == R.id.bottom_bhajans) {
                // With no view type yet, the Bhajans tab is refused. From any view other than the
                // category list it asks the view model to return to the original view; from the
                // category list it is simply selected.
                if (viewModel.getSelectedView().getValue() == null)
                    return false;
                if (viewModel.getSelectedView().getValue() != Constants.VIEW_LIST_CATEGORY) {
                    viewModel.navigateToOriginal.setValue(true);
                }
            }
            return true;
        });

        // Observe current view type
        viewModel.getSelectedView().observe(this, type -> {
            // When the type becomes VIEW_LIST_CATEGORY, selecting the Bhajans tab in code also
            // runs the listener above, but because the current value is already the category list
            // it triggers no navigation.
            viewType = type;
            if (viewType == Constants.VIEW_LIST_CATEGORY)
                navigationView.setSelectedItemId(R.id.bottom_bhajans);
            updateUi();
        });

        // Observe selected bhajan
        viewModel.getSelectedBhajan().observe(this, bhajan -> updateUi());

        // Handle search suggestion
        View suggestionCard = findViewById(R.id.suggestion_card_view);
        TextView suggestionView = findViewById(R.id.suggestion);
        viewModel.getTranslatedSuggestion().observe(this, suggestion -> {
            // A non-empty suggestion shows the card as "Searching for : " plus the text; an empty
            // one hides it.
            if (suggestion.length() != 0) {
                suggestionCard.setVisibility(View.VISIBLE);
                suggestionView.setText("Searching for : " + suggestion);
            } else
                suggestionCard.setVisibility(View.GONE);
        });

        // Hide keyboard after searching
        viewModel.getSearchedBhajan().observe(this, key -> {
            // A null key means no search to finish. If no view has focus, nothing is hidden and
            // the card keeps its visibility; any exception is printed and ignored.
            if (key == null)
                return;
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() == null)
                    return;
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                suggestionCard.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Observe selected bhajan
        viewModel.getSelectedBhajan().observe(this, selectedBhajan -> {
            // Second observer on the same LiveData, keeping the field in step for the feedback
            // action.
            bhajan = selectedBhajan;
        });

        // If default language has been changed, set it to shared preferences
        viewModel.languageChanged.observe(this, changed -> {
            // Writes only when the flag is true and the language differs from the stored default,
            // avoiding redundant writes.
            if (changed && viewModel.getSelectedLanguage() != getDefaultLanguage())
                setDefaultLanguage(viewModel.getSelectedLanguage());
        });
    }

    // Get default language from shared preferences
    private int getDefaultLanguage() {
        // Reads "default_lang" from the private "km_data" file, falling back to Kannada when
        // nothing is stored.
        SharedPreferences data = getSharedPreferences("km_data", Context.MODE_PRIVATE);
        return data.getInt("default_lang", Constants.LANGUAGE_KANNADA);
    }

    // Save default language to shared preferences
    private void setDefaultLanguage(int lang) {
        SharedPreferences data = getSharedPreferences("km_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = data.edit();
        editor.putInt("default_lang", lang);
        // apply commits in the background without blocking the UI thread.
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        // Items are fetched by position index from Constants, so the order in menu_home must match
        // those indices.
        MenuItem searchItem = menu.getItem(Constants.MENU_IDX_SEARCH);

        // The menu is inflated fresh each time, so items keep their XML state unless changed here;
        // only VIEW_MORE hides transliterate, and it leaves the bottom bar as it was.
        switch (viewType) {
            case Constants.VIEW_LIST_CATEGORY:
                searchItem.setVisible(true);
                menu.getItem(Constants.MENU_IDX_FEEDBACK).setVisible(false);
                navigationView.setVisibility(View.VISIBLE);
                break;
            case Constants.VIEW_LIST_BHAJAN:
                searchItem.setVisible(true);
                menu.getItem(Constants.MENU_IDX_FEEDBACK).setVisible(false);
                navigationView.setVisibility(View.GONE);
                break;
            case Constants.VIEW_BHAJAN:
                searchItem.setVisible(false);
                navigationView.setVisibility(View.GONE);
                menu.getItem(Constants.MENU_IDX_FEEDBACK).setVisible(true);
                menu.getItem(Constants.MENU_IDX_FEEDBACK).setTitle("Suggest an edit");
                menu.getItem(Constants.MENU_IDX_FEEDBACK).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                break;
            case Constants.VIEW_MORE:
                searchItem.setVisible(false);
                menu.getItem(Constants.MENU_IDX_FEEDBACK).setVisible(false);
                menu.getItem(Constants.MENU_IDX_TRANSLITERATE).setVisible(false);
        }

        // The SearchView listeners are attached again on every menu rebuild.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint("Words or Phrases ... ");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit and every keystroke both send text to the view model; submit also clears
                // focus to drop the keyboard. Returning false keeps the SearchView's default
                // handling.
                viewModel.setSearchText(query);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                viewModel.setSearchText(newText);
                return false;
            }
        });
        // Closing the search box resets the search with an empty string.
        searchView.setOnCloseListener(() -> {
            viewModel.setSearchText("");
            return false;
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow behaves like the back button.
        if (id == android.R.id.home)
            onBackPressed();
        else if (id == R.id.app_bar_feedback) {
            // The title tells the modes apart, since it is only set to "Suggest an edit" in
            // VIEW_BHAJAN. The extra joins category, id and title with colons, for example
            // category "A", id "12", title "X" gives "A:12:X".
            if (item.getTitle().toString().equals("Suggest an edit"))
                startActivity(new Intent(this, FeedbackActivity.class).putExtra("suggestion", bhajan.category + ":" + bhajan.bhajanId + ":" + bhajan.title));
            else
                startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.app_bar_transliterate)
            viewModel.languageToggle();

        return super.onOptionsItemSelected(item);
    }

    // Update toolbar
    private void updateUi() {
        // The category list hides the up button and the other three views show it; both paths
        // invalidate the menu so onCreateOptionsMenu reruns with the new viewType.
        switch (viewType) {
            case Constants.VIEW_LIST_CATEGORY:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    getSupportActionBar().setHomeButtonEnabled(false);
                }
                invalidateOptionsMenu();
                break;
            case Constants.VIEW_LIST_BHAJAN:
            case Constants.VIEW_BHAJAN:
            case Constants.VIEW_MORE:
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeButtonEnabled(true);
                }
                invalidateOptionsMenu();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopSearch in onStop, so the view model's live actions run only while the
        // activity is visible.
        viewModel.listenToLiveActions();
    }

    @Override
    protected void onStop() {
        viewModel.stopSearch();
        super.onStop();
    }

    /**
     * ItemClick callbacks required by the interface; this activity takes no action on them.
     */
    @Override
    public void categoryClick(String id) {

    }

    public void reminderToggle(String paliID, boolean isChecked) {

    }

    @Override
    public void searchResultsClick(String bhajanId, String category) {

    }
}
