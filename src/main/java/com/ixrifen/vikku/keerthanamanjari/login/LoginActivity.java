/*
 * Shows a full-screen splash for two seconds, then opens the home screen. While the
 * "first_time_v2" flag in the "km_data" preferences is missing or true, it first sets the flag
 * false and clears every table of the app database on a background task, and starts HomeActivity
 * only when that task finishes. The delayed step is posted on a main-thread handler from onStart
 * and dropped in onStop.
 */
package com.ixrifen.vikku.keerthanamanjari.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ixrifen.vikku.keerthanamanjari.bhajans.HomeActivity;
import com.ixrifen.vikku.keerthanamanjari.database.DataBase;

public class LoginActivity extends AppCompatActivity {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation bar; the sticky immersive flag lets a swipe reveal the bars for a
        // moment without leaving this mode.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Bound to the main looper so the delayed step runs on the UI thread, where startActivity
        // and finish belong.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onStart() {
        super.onStart();
        SignedIn();
    }

    /**
     * Drops the pending wait, which onStart posts anew when the screen comes back.
     */
    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacksAndMessages(null);
    }

    private void SignedIn() {
        SharedPreferences sharedPreferences = getSharedPreferences("km_data", MODE_PRIVATE);
        handler.postDelayed(() -> {
            // A missing key reads as true, so a fresh install takes the clearing branch.
            if (sharedPreferences.getBoolean("first_time_v2", true)) {
                // Set false before the clear is started, so later launches take the else branch
                // and go straight home.
                sharedPreferences.edit().putBoolean("first_time_v2", false).apply();
                DataBase dataBase = DataBase.getDatabase(getApplicationContext());
                new DbClearer(dataBase).execute();
            } else {
                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            }
            // Runs in both branches; in the first-time branch it runs right after the task is
            // started, before onPostExecute opens the home screen.
            finish();
        }, 2000);

    }


    private class DbClearer extends AsyncTask<Void, Void, Void> {
        private DataBase dataBase;

        public DbClearer(DataBase database) {
            dataBase = database;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dataBase.clearAllTables();
            // Drops the reference once the tables are cleared.
            dataBase = null;
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
        }
    }

}
