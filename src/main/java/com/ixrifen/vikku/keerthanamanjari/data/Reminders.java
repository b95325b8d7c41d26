/*
 * Holds no fields; the class has only an empty constructor.
 */
package com.ixrifen.vikku.keerthanamanjari.data;

public class Reminders {

 public Reminders() {
 }
}
