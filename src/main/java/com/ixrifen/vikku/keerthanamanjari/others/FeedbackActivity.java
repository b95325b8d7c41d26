/*
 * Collects a feedback type and text and writes them under the "feedback" node of a Firebase
 * Realtime Database. The type comes from an autocomplete drop-down filled from the feedback_type
 * string array. When a "suggestion" extra is present, the type is fixed to that array's second
 * entry and the bhajan's category and id are kept for the record. The submit menu item runs
 * processFeedback, which checks lengths and asks for confirmation; submitFeedback then picks a
 * child node by type and writes the record under a newly pushed key.
 */
package com.ixrifen.vikku.keerthanamanjari.others;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.ixrifen.vikku.keerthanamanjari.R;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;

import java.util.Arrays;
import java.util.List;

public class FeedbackActivity extends AppCompatActivity {

    /**
     * Appended to the content on submit; it stays "nill" when no suggestion extra was given, so
     * "Nice app, thanks" is sent as "Nice app, thanks\n\nnill".
     */
    private String bhajanData = "nill";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<>(FeedbackActivity.this,
                android.R.layout.select_dialog_item, getResources().getStringArray(R.array.feedback_type));
        AutoCompleteTextView autoCompleteTextView = findViewById(R.id.filled_exposed_dropdown);
        // Suggestions appear once a single character has been typed.
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(adapter);

        // The extra must hold at least three ':'-separated parts (category:bhajanId:title); fewer throw
        // ArrayIndexOutOfBoundsException. For example, "A:12:B" shows B as text and A as title,
        // and bhajanData becomes "A : 12".
        String suggestionData = getIntent().getStringExtra("suggestion");
        if (suggestionData != null) {
            String splits[] = suggestionData.split(":");
            String category = splits[0];
            String bhajanId = splits[1];
            String title = splits[2];
            View frameLayout = findViewById(R.id.suggestion_info);
            frameLayout.setVisibility(View.VISIBLE);
            bhajanData = category + " : " + bhajanId;
            ((TextView) findViewById(R.id.text2_category)).setText(title);
            ((TextView) findViewById(R.id.title_category)).setText(category);
            // Picks the second entry of the same array the drop-down uses and disables the field,
            // so the user cannot change the type for a suggestion.
            autoCompleteTextView.setText(getResources().getStringArray(R.array.feedback_type)[1]);
            autoCompleteTextView.setEnabled(false);
        }

    }

    /**
     * Chooses the child node from the type, writes the record under a fresh key and closes the
     * screen.
     */
    private void submitFeedback(Feedback feedback) {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        List<String> categories = Arrays.asList(Constants.FEEDBACK_TYPES);
        DatabaseReference databaseReference = firebaseDatabase.getReference("feedback");
        // Only exact, case-sensitive matches against Constants.FEEDBACK_TYPES get their own node;
        // a typed type that is not in that list is filed under "Others".
        if (categories.contains(feedback.type)) {
            databaseReference = databaseReference.child(feedback.type);
        } else {
            databaseReference = databaseReference.child("Others");
        }

        // push() makes a new child location with a generated key, so each submission gets its own
        // entry.
        String key = databaseReference.push().getKey();
        if (key != null) {
            databaseReference.child(key).setValue(feedback);
            // The toast and finish follow the setValue call at once; the returned write task is
            // not awaited.
            Toast.makeText(this, "Feedback submitted successfully.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "Error submitting feedback", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.app_bar_submit_feedback) {
            processFeedback();
        }
        // Returns the superclass result even when one of the two items was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads both fields, validates their lengths and asks for confirmation before anything is
     * sent.
     */
    private void processFeedback() {
        Feedback feedback = new Feedback();
        feedback.type = ((TextInputLayout) findViewById(R.id.feedback_type)).getEditText().getText().toString();
        feedback.content = ((TextInputLayout) findViewById(R.id.feedback_content)).getEditText().getText().toString();
        // Needs at least 4 characters of type and 10 of content; a 3-character type fails, and the
        // type need not come from the drop-down list.
        if (feedback.type.length() >= 4 && feedback.content.length() >= 10) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_message).setMessage(R.string.dialog_title);
            builder.setPositiveButton(R.string.ok, (dialogInterface, result) -> {
                // The bhajan reference is added only after confirmation, so the length check
                // counted the typed text alone.
                feedback.content += "\n\n" + bhajanData;
                submitFeedback(feedback);
            });
            builder.setNegativeButton(R.string.cancel, (dialogInterface, j) -> dialogInterface.dismiss());
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Toast.makeText(this, "Please provide valid feedback", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Its public fields become the children of the record passed to setValue.
     */
    private class Feedback {
        public String type;
        public String content;
    }
}
