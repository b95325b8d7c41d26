/*
 * Room type converters that store a Date as its epoch milliseconds in a Long column and turn it
 * back, passing null through unchanged both ways.
 */
package com.ixrifen.vikku.keerthanamanjari.database.dbConverters;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }
}
