/*
 * Lists the exercises through ExpandYourRangeListAdapter and narrows them on every change to the
 * search field. The adapter calls goBack after a row is picked. onPause calls the adapter's
 * stopSample each time the screen is paused, which includes finishing after a pick.
 */
package com.jallerel.vtp.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.jallerel.vtp.R;

/**
 * The exercise list: a search field above the rows of ExpandYourRangeListAdapter.
 */
public class ExpandYourRangeListActivity extends AppCompatActivity {

    /**
     * Created in onCreate before the search listener or onPause can use it.
     */
    private ExpandYourRangeListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expand_your_range_list);
        adapter = new ExpandYourRangeListAdapter(this);
        ListView listView = findViewById(R.id.exerciseList);
        listView.setAdapter(adapter);

        ((EditText) findViewById(R.id.searchField)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Passes the field's whole text, not the changed part, on each keystroke; an empty
                // string brings back all rows.
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Called by the adapter after a row is picked.
     */
    public void goBack() {
        // Finishing returns to ExpandYourRangeActivity, whose onResume then shows the picked
        // title.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // super.onPause runs first, then any sample is stopped.
        adapter.stopSample();
    }
}
