/*
 * Lists supplication titles. On first use it copies supplications.db from assets into the app's
 * files directory. It then reads the season column of rows 0 to 29 of the supplications table into
 * poems and hands them to a PoemAdapter in a RecyclerView. The toolbar's back arrow starts
 * MainActivity.
 */
package com.galnelia.persiancalendar.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.galnelia.persiancalendar.PoemAdapter;
import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.view.database.DatabaseCopier;
import com.galnelia.persiancalendar.view.database.DatabaseQuery;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Main2Activity extends AppCompatActivity {
    /**
     * Row i of the query supplies poems entry i, so list positions line up with cursor positions.
     */
    List<String> poems = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main3 );
        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        try {
            // The copy runs only when the file is missing, so an existing database is kept. An
            // IOException is only printed, and the query below still runs.
            if (!DatabaseCopier.fileExists( this.getApplicationContext(), DatabaseCopier.getFilesDir( this ), "supplications.db" )) {
                DatabaseCopier.copyFile( this, DatabaseCopier.getAssetsFolder(), "supplications.db", DatabaseCopier.getFilesDir( this ), "supplications.db" );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
            DatabaseQuery.QueryCursor f = new DatabaseQuery(DatabaseCopier.getFilesDir( this ), "supplications.db", false).query("SELECT * FROM supplications");
            int i =0;
            // Reads a fixed 30 rows, positions 0 through 29, so the table must hold at least 30
            // rows.
            for( ; i<30; i++) {
                f.moveToPosition(i);
                String st = f.getString("season");
                poems.add(st);
        }

        toolbar.setTitle( "لیست ادعیه ماه رمضان" );
            RecyclerView recyclerView = (RecyclerView) findViewById( R.id.RecyclerView1 );
        LinearLayoutManager layoutManager
              = new LinearLayoutManager( this );
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            // A default LinearLayoutManager already lays items out vertically.
            recyclerView.setLayoutManager( new LinearLayoutManager(this) );
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_white_24dp));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
               @Override
                public void onClick(View view) {
                    // Starts MainActivity as a new activity rather than finishing this one.
                    Intent intent = new Intent(Main2Activity.this, MainActivity.class);
                    startActivity(intent);
                }
            });
            PoemAdapter menuAdapter = new PoemAdapter( this, poems );
            recyclerView.setAdapter( menuAdapter );



    }

}
