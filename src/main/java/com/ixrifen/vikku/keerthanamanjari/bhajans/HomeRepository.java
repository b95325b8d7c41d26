package com.ixrifen.vikku.keerthanamanjari.bhajans;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.data.Bhajan;
import com.ixrifen.vikku.keerthanamanjari.data.LiveAction;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.BhajanWID;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.Category;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.SearchResultItem;
import com.ixrifen.vikku.keerthanamanjari.database.DataBase;
import com.ixrifen.vikku.keerthanamanjari.database.UserDao;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.ixrifen.vikku.keerthanamanjari.constants.Constants.languageSelection;

public class HomeRepository {
    /**
     * 0 or 1; tasks copy this value when they are built, so a toggle only affects tasks started
     * afterwards.
     */
    public int selectedLanguage = Constants.LANGUAGE_KANNADA;
    private final MutableLiveData<List<Category>> categoryList;
    private final MutableLiveData<List<BhajanWID>> bhajanList;
    private final MutableLiveData<Bhajan> selectedBhajan;
    private final MutableLiveData<List<SearchResultItem>> searchResults;
    private final MutableLiveData<String> translatedSuggestion;
    private final MutableLiveData<String> searchQuery;
    private final MutableLiveData<LiveAction> liveActionDataTop;
    private final MutableLiveData<LiveAction> liveActionDataBottom;
    private final MutableLiveData<String> searchedBhajan;
    private PerformSearch performSearch;
    private GetDataFromDatabase getDataFromDatabase;
    private final UserDao dao;
    /**
     * "nill" is the sentinel for no category selected.
     */
    private String selectedCategory = "nill";
    public final MutableLiveData<Boolean> languageChanged;
    private final Handler handler;


    public HomeRepository(Application application) {
        selectedLanguage = getDefaultLanguage(application);
        dao = DataBase.getDatabase(application).userDao();
        handler = new Handler(Looper.getMainLooper());
        categoryList = new MutableLiveData<>();
        selectedBhajan = new MutableLiveData<>();
        bhajanList = new MutableLiveData<>();
        searchResults = new MutableLiveData<>();
        translatedSuggestion = new MutableLiveData<>();
        searchQuery = new MutableLiveData<>();
        liveActionDataTop = new MutableLiveData<>();
        liveActionDataBottom = new MutableLiveData<>();
        searchedBhajan = new MutableLiveData<>();
        getDataFromDatabase = new GetDataFromDatabase(dao, categoryList, selectedLanguage, true);
        getDataFromDatabase.execute();
        languageChanged = new MutableLiveData<>();
        // setValue requires the main thread, so the repository must be built there.
        languageChanged.setValue(false);
    }

    private int getDefaultLanguage(Application application) {
        // Preferences file "km_data", key "default_lang"; 0 when unset.
        SharedPreferences sp = application.getSharedPreferences("km_data", Context.MODE_PRIVATE);
        return sp.getInt("default_lang", Constants.LANGUAGE_KANNADA);
    }

    public void toggleLanguage() {
        // Swaps 0 and 1; any other value is left unchanged, but languageChanged is still set.
        if (selectedLanguage == Constants.LANGUAGE_KANNADA) {
            selectedLanguage = Constants.LANGUAGE_HINDI;
        } else if (selectedLanguage == Constants.LANGUAGE_HINDI) {
            selectedLanguage = Constants.LANGUAGE_KANNADA;
        }
        // setValue must run on the main thread; this flag is only set here, never reset.
        languageChanged.setValue(true);
    }

    public MutableLiveData<String> getSearchedBhajan() {
        return searchedBhajan;
    }

    public MutableLiveData<LiveAction> getLiveActionDataBottom() {
        return liveActionDataBottom;
    }

    public MutableLiveData<LiveAction> getLiveActionDataTop() {
        return liveActionDataTop;
    }

    public void bhajanLikeChanged() {
        new ToggleBhajanLike(dao, selectedBhajan, selectedCategory, bhajanList, categoryList, selectedLanguage).execute();
    }

    public void setSelectedCategory(String category) {
        selectedCategory = category;
        // With the sentinel the category is stored but the current bhajan list is left as it is.
        if (!category.equals("nill")) {
            GetBhajanList getBhajanList = new GetBhajanList(dao, selectedCategory, bhajanList, selectedLanguage);
            getBhajanList.execute();
        }
    }

    public void setSelectedBhajan(String bhajanId) {
        new GetBhajanContent(dao, bhajanId, selectedBhajan, selectedLanguage).execute();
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

    public MutableLiveData<List<SearchResultItem>> getSearchResults() {
        return searchResults;
    }

    public MutableLiveData<String> getTranslatedSuggestion() {
        return translatedSuggestion;
    }

    public MutableLiveData<String> getSearchQuery() {
        return searchQuery;
    }

    public void setSearchText(String query, String category) {
        // An older search that is still pending or running is cancelled before the new one starts.
        if (performSearch != null) {
            AsyncTask.Status status = performSearch.getStatus();
            if (status == AsyncTask.Status.RUNNING || status == AsyncTask.Status.PENDING) {
                performSearch.cancel(true);
            }
        }
        performSearch = new PerformSearch(dao, searchResults, searchQuery, translatedSuggestion, selectedLanguage);
        // First argument is the raw query, second the category; a null category searches
        // everything.
        performSearch.execute(query, category);
    }

    public void clearSearchResults() {
        // Clears with null, not an empty list.
        searchResults.postValue(null);
        translatedSuggestion.postValue("");
    }

    /**
     * Called each time the screen starts, since stopSearch removes the listener when it stops.
     */
    public void listenToLiveActions() {
        // The same listener instance is removed in stopSearch; it has to be a field for that
        // removal to match.
        FirebaseDatabase.getInstance().getReference(Constants.PATH_NOW_PLAYING).addValueEventListener(nowHappening);
    }

    public void stopSearch() {
        if (performSearch != null) {
            performSearch.cancel(true);
            performSearch = null;
        }
        // Also cancels the initial category load started in the constructor.
        if (getDataFromDatabase != null) {
            getDataFromDatabase.cancel(true);
            getDataFromDatabase = null;
        }
        FirebaseDatabase.getInstance().getReference(Constants.PATH_NOW_PLAYING).removeEventListener(nowHappening);
    }

    public void searchClicked(String bhajanId, String category) {
        setSelectedCategory(category);
        // Delays count from this call, while the category list is loaded by a task started just
        // above; the selection is posted first, the click a second later, then null ends the
        // sequence.
        handler.postDelayed(() -> searchedBhajan.postValue("sel:" + bhajanId), 500);
        handler.postDelayed(() -> searchedBhajan.postValue("cli:" + bhajanId), 1500);
        handler.postDelayed(() -> searchedBhajan.postValue(null), 1600);
    }

    private static class PerformSearch extends AsyncTask<String, String, String> {
        private final UserDao dao;
        private final MutableLiveData<List<SearchResultItem>> searchResults;
        private final MutableLiveData<String> searchQuery;
        private final MutableLiveData<String> translatedSuggestion;
        private final int selectedLanguage;

        public PerformSearch(UserDao dao, MutableLiveData<List<SearchResultItem>> searchResults, MutableLiveData<String> searchQuery,
                             MutableLiveData<String> translatedSuggestion, int selectedLanguage) {
            this.dao = dao;
            this.searchQuery = searchQuery;
            this.searchResults = searchResults;
            this.translatedSuggestion = translatedSuggestion;
            this.selectedLanguage = selectedLanguage;
        }

        private void searchFromDb(String query, String category) {
            List<Bhajan> resultantBhajans;
            // A null, empty, one-character or "nill" category searches all bhajans.
            if (category == null) {
                resultantBhajans = dao.searchBhajanExcerpt("%" + query + "%");
            } else {
                if (category.isEmpty() || category.length() <= 1 || category.equals("nill")) {
                    resultantBhajans = dao.searchBhajanExcerpt("%" + query + "%");
                } else {
                    resultantBhajans = dao.searchBhajanExcerptInCategory("%" + query + "%", category);
                }
            }
            SearchResultItem sri;
            List<SearchResultItem> searchResultItems = new ArrayList<>();
            for (Bhajan b : resultantBhajans) {
                sri = getDisplayContent(b.content, query);
                if (sri != null) {
                    // The full content is blanked; the matched text travels only in the snippet's
                    // displayText.
                    b.content = "";
                    b.title = languageSelection(b.title, selectedLanguage);
                    b.content = languageSelection(b.content, selectedLanguage);
                    sri.bhajan = b;
                    searchResultItems.add(sri);
                }
            }
            searchResults.postValue(searchResultItems);
            searchQuery.postValue(languageSelection(query, selectedLanguage));
        }

        SearchResultItem getDisplayContent(String originalContent, String searchTerm) {
            SearchResultItem sri = null;
            int matchStart;
            int matchEnd;
            int displayContentStart;
            int displayContentEnd;
            try {
                if (originalContent == null)
                    originalContent = "";
                int contentLength = originalContent.length();
                int searchTermLength = searchTerm.length();
                int startPos = 0;
                matchStart = originalContent.indexOf(searchTerm, startPos);
                matchEnd = matchStart + searchTermLength;
                // Start one past the match (on it when it ends the lyrics) so the backward walk also
                // sees the match's own first character; any index still running off the string
                // lands in the catch below and yields no result.
                displayContentStart = Math.min(matchStart + 1, contentLength - 1);
                int words = 4;
                // Walk back up to four words (at most 60 characters) before the match, and no further
                // than the lyrics' start
                while (words > 0 && displayContentStart >= 0) {
                    while (originalContent.charAt(displayContentStart) != ' ') {
                        if (displayContentStart == 0 || matchStart - displayContentStart > 60) {
                            words = 0;
                            break;
                        }
                        displayContentStart--;
                    }
                    displayContentStart -= 1;
                    words--;
                }
                // A match that ends the lyrics starts the forward walk on its own last character.
                displayContentEnd = Math.min(matchEnd, contentLength - 1);
                // Undo the final step, which left the index one before the space where the
                // backward walk stopped.
                displayContentStart++;
                // Walk forward a few words (at most 60 characters) after the match, and no further
                // than the lyrics' end
                while (words != 4 && displayContentEnd < contentLength) {
                    while (originalContent.charAt(displayContentEnd) != ' ') {
                        if (displayContentEnd == contentLength - 1 || displayContentEnd - matchStart > searchTermLength + 60) {
                            words = 3;
                            break;
                        }
                        displayContentEnd++;
                    }
                    displayContentEnd++;
                    words++;
                }
            } catch (Exception e) {
                return sri;
            }
            // Rebase the match onto the snippet: a match at 100 in a snippet starting at 80 with a
            // 5-character term gives spanStart 20 and spanEnd 25.
            matchStart -= displayContentStart;
            matchEnd -= displayContentStart;
            originalContent = originalContent.substring(displayContentStart, displayContentEnd);
            // A result is kept only when the rebased match starts inside the snippet and fits in
            // it; a term that is not found gives indexOf -1 and is dropped here.
            if (matchStart < matchEnd && matchStart >= 0 && matchEnd - matchStart <= originalContent.length()) {
                sri = new SearchResultItem();
                sri.displayText = languageSelection(originalContent, selectedLanguage);
                sri.spanStart = matchStart;
                sri.spanEnd = matchEnd;
            }
            return sri;
        }

        String transliterateFromGoogle(String searchQuery) {
            String url;
            String result = null;
            // Returns the first entry of "hws" from the first object of the JSON array; any
            // failure (network, parse, missing field) gives null.
            searchQuery = URLEncoder.encode(searchQuery);
            url = Constants.TRANSLATE_URL_KN + searchQuery;
            HttpURLConnection urlConnection = null;
            try {
                URL requestedUrl = new URL(url);
                urlConnection = (HttpURLConnection) requestedUrl.openConnection();
                urlConnection.setRequestMethod("GET");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                String stringJson = convertStreamToString(in);
                JSONArray jsonArray = new JSONArray(stringJson);
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                JSONArray hwsArray = jsonObject.getJSONArray("hws");
                result = hwsArray.getString(0);
            } catch (Exception e) {
                Log.e("CONVERSION_TAG", "Exception: " + e.getMessage());
            }
            return result;
        }

        String convertStreamToString(InputStream is) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    // A newline is appended after every line, including the last; on a read error
                    // whatever was read so far is returned.
                    sb.append(line).append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This will normally run on a background thread. But to better
         * support testing frameworks, it is recommended that this also tolerates
         * direct execution on the foreground thread, as part of the {@link #execute} call.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param strings The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        @WorkerThread
        protected String doInBackground(String... strings) {
            String s = transliterateFromGoogle(strings[0]);
            // Without a transliteration the raw query is used, so the search still runs.
            if (s == null) {
                s = strings[0];
            }
            translatedSuggestion.postValue(languageSelection(s, selectedLanguage));
            searchFromDb(s, strings[1]);
            return null;
        }
    }

    private static class GetDataFromDatabase extends AsyncTask<Void, Void, Void> {
        private final UserDao dao;
        private final MutableLiveData<List<Category>> categoryList;
        private final int selectedLanguage;
        private final boolean getFromNetwork;

        public GetDataFromDatabase(UserDao dao, MutableLiveData<List<Category>> categoryList, int selectedLanguage, boolean getFromNetwork) {
            this.dao = dao;
            this.categoryList = categoryList;
            this.selectedLanguage = selectedLanguage;
            this.getFromNetwork = getFromNetwork;
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This will normally run on a background thread. But to better
         * support testing frameworks, it is recommended that this also tolerates
         * direct execution on the foreground thread, as part of the {@link #execute()} call.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        @WorkerThread
        protected Void doInBackground(Void... voids) {
            //1. Load local categories
            loadAndPostCategories(dao, categoryList, selectedLanguage);

            // With getFromNetwork false only the local categories are posted.
            if (!getFromNetwork)
                return null;

            //2. Synch with server and load newer categories
            long latestUpdate = dao.lastModifiedBhajan();
            // Categories from the local database are already posted above, so the screen fills
            // before the server answers.
            DatabaseReference bhajansRef = FirebaseDatabase.getInstance().getReference(Constants.PATH_BHAJAN);
            // Only children whose "z" is past the newest stored lastModified are fetched, and
            // lastModified is copied from z on save, so each sync picks up where the last one
            // ended.
            Query latestRef = bhajansRef.orderByChild("z").startAt(latestUpdate + 1);
            // Firebase delivers this callback on the main thread, so the parsing and database
            // writes are handed to another task instead of running here.
            latestRef.addListenerForSingleValueEvent(new ValueEventListener() {
                /**
                 * This method will be called with a snapshot of the data at this location.  It will also be called
                 * each time that data changes.
                 *
                 * @param snapshot An immutable snapshot of the data at this location.  Any further changes to the
                 *                 database will not be reflected in this snapshot.
                 */
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    //Process bhajans' update on background async.
                    new GetDataFromNetwork(dao, snapshot, Constants.TYPE_BHAJAN, categoryList, selectedLanguage).execute();
                }

                /**
                 * This method will be triggered in the event that this listener either failed at the server, or
                 * is removed as a result of the security and Firebase Database rules.
                 *
                 * @param error A description of the error that occurred
                 */
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            return null;
        }
    }

    private static class GetDataFromNetwork extends AsyncTask<Void, Void, Void> {
        private final DataSnapshot dataSnapshot;
        private final int type;
        private final UserDao dao;
        private final MutableLiveData<List<Category>> categoryList;
        private final int selectedLanguage;

        public GetDataFromNetwork(UserDao dao, DataSnapshot snapshot, int type, MutableLiveData<List<Category>> categoryList, int selectedLanguage) {
            this.dataSnapshot = snapshot;
            this.type = type;
            this.dao = dao;
            this.categoryList = categoryList;
            this.selectedLanguage = selectedLanguage;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only type 0 does any work; other values return without touching the database.
            if (type == Constants.TYPE_BHAJAN) {
                saveBhajanToDatabase();
            }
            return null;
        }

        private void saveBhajanToDatabase() {
            List<Bhajan> bhajans = new ArrayList<>();
            int increment = 0;
            for (DataSnapshot s : dataSnapshot.getChildren()) {
                // Any record that fails to parse or is missing a field or key is skipped, and the
                // loop goes on with the next one.
                try {
                    Bhajan b = s.getValue(Bhajan.class);
                    if (b != null) {
                        try {
                            b.bhajanId = Objects.requireNonNull(s.getKey());
                            // Turns the two-character text sequences backslash-r and backslash-n
                            // into a real blank line (two CRLFs).
                            b.content = b.content.replace("\\r\\n", "\r\n\r\n");
                            b.lastModified = (long) b.z;
                            // A changed record keeps the like stored for it, which the server
                            // does not hold.
                            Bhajan stored = dao.getBhajan(b.bhajanId);
                            if (stored != null) b.isLiked = stored.isLiked;
                            // A record whose title, category and content are all "d" marks a
                            // deletion; it is removed locally and never added.
                            if (b.title.equals("d") && b.category.equals("d") && b.content.equals("d"))
                                dao.deleteBhajan(b.bhajanId);
                            else
                                bhajans.add(b);
                            // From the 20th record on, categories are reloaded and posted after
                            // every further record, not only once at the end.
                            if (++increment >= 20) {
                                loadAndPostCategories(dao, categoryList, selectedLanguage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Bhajans are written in one batch after the loop; a snapshot holding only deletions
            // skips this final reload.
            if (bhajans.size() > 0) {
                dao.addBhajans(bhajans);
                loadAndPostCategories(dao, categoryList, selectedLanguage);
            }
        }
    }

    /**
     * The favourites entry is always at index 0 and the total count entry at index 1, ahead of the
     * stored categories.
     */
    private static void loadAndPostCategories(UserDao dao, MutableLiveData<List<Category>> categoryList, int selectedLanguage) {
        List<Category> categories = new ArrayList<>();
        Category myFav = new Category();
        myFav.category = Constants.TITLE_FAV;
        myFav.size = dao.getFavouritesCount();
        categories.add(myFav);
        myFav = new Category();
        myFav.category = Constants.TITLE_MAX;
        myFav.size = dao.getTotalCount();
        categories.add(myFav);
        categories.addAll(dao.getCategoryList());
        for (Category cat : categories) {
            cat.displayText = languageSelection(cat.category, selectedLanguage);
        }
        categoryList.postValue(categories);
    }

    private static class ToggleBhajanLike extends AsyncTask<Void, Void, Void> {
        private final UserDao dao;
        private final MutableLiveData<Bhajan> selectedBhajan;
        private final String selectedCategory;
        private final MutableLiveData<List<BhajanWID>> bhajanList;
        private final MutableLiveData<List<Category>> categoryList;
        private final int selectedLanguage;

        public ToggleBhajanLike(UserDao dao, MutableLiveData<Bhajan> selectedBhajan, String selectedCategory,
                                MutableLiveData<List<BhajanWID>> bhajanList, MutableLiveData<List<Category>> categoryList, int selectedLanguage) {
            this.dao = dao;
            this.selectedBhajan = selectedBhajan;
            this.selectedCategory = selectedCategory;
            this.bhajanList = bhajanList;
            this.categoryList = categoryList;
            this.selectedLanguage = selectedLanguage;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Reads LiveData from a worker thread; a bhajan must already be selected, or this
            // throws. The stored bhajan is toggled, not the shown one, whose text may be in the
            // other script, so the posted bhajan is what was stored.
            Bhajan bhajan = dao.getBhajan(selectedBhajan.getValue().bhajanId);
            bhajan.isLiked = !bhajan.isLiked;
            dao.updateBhajan(bhajan);
            bhajan.title = languageSelection(bhajan.title, selectedLanguage);
            bhajan.content = languageSelection(bhajan.content, selectedLanguage);
            selectedBhajan.postValue(bhajan);

            loadAndPostCategories(dao, categoryList, selectedLanguage);
            loadAndPostBhajans(dao, selectedCategory, bhajanList, selectedLanguage);
            return null;
        }
    }

    private static class GetBhajanList extends AsyncTask<Void, Void, Void> {
        private final UserDao dao;
        private final String selectedCategory;
        private final MutableLiveData<List<BhajanWID>> bhajanList;
        private final int selectedLanguage;

        public GetBhajanList(UserDao dao, String selectedCategory, MutableLiveData<List<BhajanWID>> bhajanList, int selectedLanguage) {
            this.dao = dao;
            this.selectedCategory = selectedCategory;
            this.bhajanList = bhajanList;
            this.selectedLanguage = selectedLanguage;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadAndPostBhajans(dao, selectedCategory, bhajanList, selectedLanguage);
            return null;
        }
    }

    private static void loadAndPostBhajans(UserDao dao, String selectedCategory, MutableLiveData<List<BhajanWID>> bhajanList, int selectedLanguage) {
        List<BhajanWID> bhajans;
        if (selectedCategory.equals(Constants.TITLE_FAV)) {
            bhajans = dao.getFavoriteBhajans();
            // Favourites are numbered from 1 in the order the query returns them; other
            // categories keep their own seq.
            int seq = 0;
            for (BhajanWID bhajan : bhajans) {
                bhajan.seq = ++seq;
            }
        } else {
            bhajans = dao.getBhajanListOfCategory(selectedCategory);
        }
        for (BhajanWID bhajan : bhajans) {
            bhajan.title = languageSelection(bhajan.title, selectedLanguage);
        }
        bhajanList.postValue(bhajans);
    }

    private static class GetBhajanContent extends AsyncTask<Void, Void, Void> {
        private final String bhajanId;
        private final UserDao dao;
        private final MutableLiveData<Bhajan> selectedBhajan;
        private final int selectedLanguage;

        public GetBhajanContent(UserDao dao, String id, MutableLiveData<Bhajan> selectedBhajan, int selectedLanguage) {
            this.bhajanId = id;
            this.dao = dao;
            this.selectedBhajan = selectedBhajan;
            this.selectedLanguage = selectedLanguage;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The id must exist in the database, or the next line throws.
            Bhajan bhajan = dao.getBhajan(bhajanId);
            bhajan.title = languageSelection(bhajan.title, selectedLanguage);
            bhajan.content = languageSelection(bhajan.content, selectedLanguage);
            selectedBhajan.postValue(bhajan);
            return null;
        }
    }

    public void reloadCategories() {
        new ReloadCategories(dao, categoryList, selectedLanguage).execute();
    }

    private static class ReloadCategories extends AsyncTask<Void, Void, Void> {
        private final UserDao dao;
        private final MutableLiveData<List<Category>> categoryList;
        private final int selectedLanguage;

        public ReloadCategories(UserDao dao, MutableLiveData<List<Category>> categoryList, int selectedLanguage) {
            this.dao = dao;
            this.categoryList = categoryList;
            this.selectedLanguage = selectedLanguage;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            loadAndPostCategories(dao, categoryList, selectedLanguage);
            return null;
        }
    }

    private final ValueEventListener nowHappening = new ValueEventListener() {
        /**
         * This method will be called with a snapshot of the data at this location.  It will also be called
         * each time that data changes.
         *
         * @param snapshot An immutable snapshot of the data at this location.  Any further changes to the
         *                 database will not be reflected in this snapshot.
         */
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            // postValue keeps only the last value posted before the main thread runs, so observers
            // may see only the final value of each slot. Both slots are cleared first so that an
            // entry missing from the snapshot empties its slot.
            liveActionDataTop.postValue(null);
            liveActionDataBottom.postValue(null);
            for (DataSnapshot s : snapshot.getChildren()) {
                try {
                    LiveAction liveAction = s.getValue(LiveAction.class);
                    if (liveAction != null) {
                        // Only index 0 and 1 are shown; other indexes are ignored, and when
                        // several children share an index the last one wins.
                        if (liveAction.index == 0) {
                            liveActionDataTop.postValue(liveAction);
                        } else if (liveAction.index == 1) {
                            liveActionDataBottom.postValue(liveAction);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * This method will be triggered in the event that this listener either failed at the server, or
         * is removed as a result of the security and Firebase Database rules.
         *
         * @param error A description of the error that occurred
         */
        @Override
        public void onCancelled(@NonNull DatabaseError error) {

        }
    };

}
