package com.ixrifen.vikku.keerthanamanjari.data.viewData;

/**
 * A row of the category list: the category, its bhajan count and the name in the chosen script.
 */
public class Category {
    public String category;
    public int size;
    public String displayText;
}
