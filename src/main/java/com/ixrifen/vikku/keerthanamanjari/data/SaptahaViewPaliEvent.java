/*
 * Display form of a pali event, filled by Constants.convertToViewEvents. status takes one of the
 * STATUS_ codes, and progress is a percentage below 100 that is set only for running events.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

public class SaptahaViewPaliEvent {

    public String paliId;
    public String sdId;
    public String title;
    public String content;
    public String time;
    public int status;
    public int progress;
    public boolean reminderEnabled;
    public boolean allowReminder;

    public SaptahaViewPaliEvent() {
        paliId = "";
        sdId = "";
        title = "";
        content = "";
        time = "";
        reminderEnabled = false;
    }
}
