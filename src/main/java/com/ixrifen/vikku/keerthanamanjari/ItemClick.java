package com.ixrifen.vikku.keerthanamanjari;

/**
 * Row clicks of the list adapters, handed to the screen that shows the list.
 */
public interface ItemClick {
    void categoryClick(String id);

    void reminderToggle(String paliID, boolean isChecked);

    void searchResultsClick(String bhajanId, String category);
}
