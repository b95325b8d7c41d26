/*
 * Room DAO over the three tables. For each table it offers the same sync pieces: the largest
 * lastModified, with 0 on an empty table, inserts that replace a conflicting row, and delete by
 * id. Bhajan lists and searches are ordered by category and then seq. Every search takes a LIKE
 * pattern built by the caller, so wildcards such as % have to be in the argument.
 */
package com.ixrifen.vikku.keerthanamanjari.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.data.Bhajan;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaDay;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaPaliEvent;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.BhajanWID;
import com.ixrifen.vikku.keerthanamanjari.data.viewData.Category;

import java.util.List;

/**
 * Queries of the local store. Wherever a category is given, "My Bhajans" stands for the liked
 * bhajans and "max_bhajans" for all of them.
 */
@Dao
public interface UserDao {

    /**
     * A row matches when its category equals the argument, when the argument is the all-bhajans
     * title, or when the argument is the favourites title and the row is liked. With the
     * favourites title, a liked bhajan of any category matches.
     */
    String IN_CATEGORY = "(category = :category OR :category = '" + Constants.TITLE_MAX + "' OR (:category = '"
            + Constants.TITLE_FAV + "' AND isLiked))";

    // Bhajans

    @Query("SELECT * FROM Bhajan WHERE content LIKE :like ORDER BY category, seq")
    List<Bhajan> searchBhajanExcerpt(String like);

    /**
     * The same pattern is applied to content only. Titles are not searched here.
     */
    @Query("SELECT * FROM Bhajan WHERE content LIKE :like AND " + IN_CATEGORY + " ORDER BY category, seq")
    List<Bhajan> searchBhajanExcerptInCategory(String like, String category);

    /**
     * COALESCE turns the NULL of an empty table into 0, so the long return value always has a
     * number.
     */
    @Query("SELECT COALESCE(MAX(lastModified), 0) FROM Bhajan")
    long lastModifiedBhajan();

    @Query("DELETE FROM Bhajan WHERE bhajanId = :id")
    void deleteBhajan(String id);

    /**
     * A row that conflicts with a stored one replaces it whole, including columns the caller left
     * at their defaults.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addBhajans(List<Bhajan> bhajans);

    /**
     * isLiked is read as an SQLite truth value, where any nonzero value counts as liked.
     */
    @Query("SELECT COUNT(*) FROM Bhajan WHERE isLiked")
    int getFavouritesCount();

    @Query("SELECT COUNT(*) FROM Bhajan")
    int getTotalCount();

    /**
     * Each category appears once, with its row count put into size. displayText is not selected
     * and stays unset.
     */
    @Query("SELECT category, COUNT(*) AS size FROM Bhajan GROUP BY category ORDER BY category")
    List<Category> getCategoryList();

    /**
     * Matches the stored row by primary key. If no row matches, nothing changes.
     */
    @Update
    void updateBhajan(Bhajan bhajan);

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM Bhajan WHERE bhajanId = :id")
    Bhajan getBhajan(String id);

    @Query("SELECT bhajanId, title, seq FROM Bhajan WHERE isLiked ORDER BY category, seq")
    List<BhajanWID> getFavoriteBhajans();

    @Query("SELECT bhajanId, title, seq FROM Bhajan WHERE " + IN_CATEGORY + " ORDER BY category, seq")
    List<BhajanWID> getBhajanListOfCategory(String category);

    // Saptaha days

    @Query("SELECT * FROM SaptahaDay")
    List<SaptahaDay> getSaptahaDaysList();

    @Query("SELECT * FROM SaptahaDay WHERE dayId = :dayId")
    SaptahaDay getSaptahaDay(String dayId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addSaptahaDays(List<SaptahaDay> days);

    @Query("DELETE FROM SaptahaDay WHERE dayId = :dayId")
    void deleteSaptahaDay(String dayId);

    @Query("SELECT COALESCE(MAX(lastModified), 0) FROM SaptahaDay")
    long lastModifiedSaptahaDay();

    @Query("SELECT date FROM SaptahaDay WHERE dayId = :dayId")
    long getSaptahaDateOfDay(String dayId);

    // Saptaha palis

    @Query("SELECT * FROM SaptahaPaliEvent WHERE sdId = :dayId")
    List<SaptahaPaliEvent> getSaptahaPalisListOfDay(String dayId);

    @Query("SELECT * FROM SaptahaPaliEvent WHERE paliId = :paliId")
    SaptahaPaliEvent getSaptahaPaliEvent(String paliId);

    @Update
    void updateSaptahaPaliEvent(SaptahaPaliEvent event);

    /**
     * Exact equality, unlike the LIKE searches below.
     */
    @Query("SELECT * FROM SaptahaPaliEvent WHERE title = :title")
    List<SaptahaPaliEvent> fetchPalisWithName(String title);

    @Query("SELECT * FROM SaptahaPaliEvent WHERE title LIKE :like OR content LIKE :like")
    List<SaptahaPaliEvent> searchSaptahaPali(String like);

    /**
     * The parentheses keep both LIKE tests inside the day filter. Without them, the day condition
     * would bind only to the content test.
     */
    @Query("SELECT * FROM SaptahaPaliEvent WHERE (title LIKE :like OR content LIKE :like) AND sdId = :dayId")
    List<SaptahaPaliEvent> searchSaptahaPaliInDay(String like, String dayId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void addSaptahaPalis(List<SaptahaPaliEvent> events);

    @Query("DELETE FROM SaptahaPaliEvent WHERE paliId = :paliId")
    void deleteSaptahaPaliEvent(String paliId);

    @Query("SELECT COALESCE(MAX(lastModified), 0) FROM SaptahaPaliEvent")
    long lastModifiedSaptahaPali();
}
