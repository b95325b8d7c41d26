package com.ixrifen.vikku.keerthanamanjari.data.viewData;

/**
 * A row of a bhajan list: the bhajan's id, title and place in its category.
 */
public class BhajanWID {
    public String bhajanId;
    public String title;
    public int seq;
}
