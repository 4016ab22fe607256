/*
 * Shows one list of rows that RenameItemsAdapter fills and handles, while the activity only sets
 * up the toolbar, the list and the menu. Up and done both just close the screen.
 */
package com.obrovio.solar.remotev2.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrovio.solar.remotev2.R;
import com.obrovio.solar.remotev2.adapters.RenameItemsAdapter;

/**
 * Renames and hides the dashboard items, one row per item through RenameItemsAdapter, which
 * stores every edit itself.
 */
public class RenameItems2 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_items2);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView renameItemsView = findViewById(R.id.renameItemsList);
        renameItemsView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets only this activity as its context and loads its rows itself.
        renameItemsView.setAdapter(new RenameItemsAdapter(this));
    }

    @Override
    public boolean onSupportNavigateUp(){
        // Up goes through the back handling, so it closes this screen the same way the back key
        // does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu resource is shared with SettingsActivity, and only its action_done item is
        // handled here.
        getMenuInflater().inflate(R.menu.menu_socket_id, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The names are already stored, so done only closes the screen.
        if (item.getItemId() == R.id.action_done) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
