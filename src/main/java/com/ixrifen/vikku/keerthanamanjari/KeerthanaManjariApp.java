package com.ixrifen.vikku.keerthanamanjari;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Lets WorkManager initialise itself on first use, since no start-up provider does it.
 */
public class KeerthanaManjariApp extends Application implements Configuration.Provider {

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
