/*
 * Plain record whose constructor starts every field at an empty string or zero.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

public class LiveAction {
    public String content;
    public int status;
    public int action;
    public String selId;
    public int index;

    public LiveAction() {
        content = "";
        status = 0;
        action = 0;
        selId = "";
        index = 0;
    }
}
