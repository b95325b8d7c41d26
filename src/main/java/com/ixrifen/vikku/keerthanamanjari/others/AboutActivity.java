/*
 * Shows the about screen with the layout's toolbar as the action bar and an up arrow. The version
 * line is filled in from the installed package's versionName. Tapping up takes the same path as
 * the back button.
 */
package com.ixrifen.vikku.keerthanamanjari.others;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixrifen.vikku.keerthanamanjari.R;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar can return null, and the arrow is only set up when an action bar
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        setTitle("About");
        try {
            // Looks up this package itself. If the lookup throws, the version text stays as the
            // layout has it.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText("Version " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // android.R.id.home is the id the action bar gives the up arrow. super still runs
            // afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
