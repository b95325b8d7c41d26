/*
 * Room database over the Bhajan, SaptahaDay and SaptahaPaliEvent tables, with DateConverter for
 * date columns. Callers get the single instance from getDatabase and run all queries through
 * userDao. The schema is version 1, declares no migrations and is not exported.
 */
package com.ixrifen.vikku.keerthanamanjari.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.ixrifen.vikku.keerthanamanjari.data.Bhajan;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaDay;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaPaliEvent;
import com.ixrifen.vikku.keerthanamanjari.database.dbConverters.DateConverter;

/**
 * The local store of bhajans and the saptaha, one instance per process.
 */
@Database(entities = {Bhajan.class, SaptahaDay.class, SaptahaPaliEvent.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class DataBase extends RoomDatabase {

    // volatile makes a thread that reads a non-null value also see a fully built instance, as
    // double-checked locking requires.
    private static volatile DataBase instance;

    public abstract UserDao userDao();

    public static DataBase getDatabase(Context context) {
        // The outer check skips the lock once the database exists. The inner check stops two
        // threads that both saw null from building two databases.
        if (instance == null) {
            synchronized (DataBase.class) {
                if (instance == null) {
                    // Keeping the application context means a passed Activity is not held for the
                    // life of the process.
                    instance = Room.databaseBuilder(context.getApplicationContext(), DataBase.class, "keerthana_manjari_db").build();
                }
            }
        }
        return instance;
    }
}
