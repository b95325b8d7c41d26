package com.ixrifen.vikku.keerthanamanjari.data.viewData;

import com.ixrifen.vikku.keerthanamanjari.data.Bhajan;

/**
 * A search hit: the bhajan, the snippet around the match and the match's bounds in the snippet.
 */
public class SearchResultItem {
    public Bhajan bhajan;
    public String displayText;
    public int spanStart;
    public int spanEnd;
}
