/*
 * Makes sure taghib.db exists in the app's files directory, copying it from assets the first time.
 * It then reads every row of the taghib table into two lists, one from the "matn" column and one
 * from the "mani" column, kept aligned by index. A RecyclerView shows them through TextsAdapter.
 * The checkbox swaps in a new adapter over the same two lists, with its flag set to the checkbox
 * state.
 */
package com.galnelia.persiancalendar.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.TextsAdapter;
import com.galnelia.persiancalendar.view.database.DatabaseCopier;
import com.galnelia.persiancalendar.view.database.DatabaseQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The post-prayer supplications with their translations, which the checkbox hides and shows. */
public class taghib extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taghib);
        final List<String> matn = new ArrayList<>();
        final List<String> mani = new ArrayList<>();
        try {
            // Copies only when the file is absent, so an existing copy is kept. An IOException is
            // only printed, and the query below still runs.
            if (!DatabaseCopier.fileExists(this, DatabaseCopier.getFilesDir(this), "taghib.db")) {
                DatabaseCopier.copyFile(this, DatabaseCopier.getAssetsFolder(), "taghib.db", DatabaseCopier.getFilesDir(this), "taghib.db");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Each row adds one entry to both lists, so the same index in each belongs to the same
        // row.
        DatabaseQuery.QueryCursor cursor = new DatabaseQuery(DatabaseCopier.getFilesDir(this), "taghib.db", false)
                .query("SELECT * FROM taghib");
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            matn.add(cursor.getString("matn"));
            mani.add(cursor.getString("mani"));
        }
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcyl);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The true here matches the checkbox, which starts checked.
        recyclerView.setAdapter(new TextsAdapter(this, matn, mani, true));
        CheckBox showMani = (CheckBox) findViewById(R.id.faa);
        // The box is checked before the listener is attached, so setting it does not rebuild the
        // adapter.
        showMani.setChecked(true);
        showMani.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Both lists are final and shared by every adapter built here.
                recyclerView.setAdapter(new TextsAdapter(taghib.this, matn, mani, checked));
            }
        });
    }
}
