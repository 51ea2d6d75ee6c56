/*
 * Shows one supplication. It takes the row position pos from the intent extras and makes sure
 * supplications.db is in the files directory. It then moves a cursor over the supplications table
 * to that row and uses the season column as the toolbar title and the text column as the body.
 */
package com.galnelia.persiancalendar.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.view.database.DatabaseCopier;
import com.galnelia.persiancalendar.view.database.DatabaseQuery;

import java.io.IOException;

public class Main3Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main2 );
        Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );

            Bundle b = getIntent().getExtras();
            // getExtras returns null when the intent has no extras, which makes this line throw; a
            // missing "pos" key reads as 0.
            int pos = b.getInt("pos");
        try {
            if (!DatabaseCopier.fileExists( this, DatabaseCopier.getFilesDir( this ), "supplications.db" )) {
                DatabaseCopier.copyFile( this, DatabaseCopier.getAssetsFolder(), "supplications.db", DatabaseCopier.getFilesDir( this ), "supplications.db" );
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
            DatabaseQuery.QueryCursor f = new DatabaseQuery(DatabaseCopier.getFilesDir( this ), "supplications.db", false).query("SELECT * FROM supplications");
            // Uses the same unordered SELECT as the list screen, so pos selects the same row that
            // the list showed at that position.
            f.moveToPosition(pos);

            String st1 = f.getString("season");
            String st2 = f.getString("text");

            TextView t1 = (TextView) findViewById(R.id.tt1);
            toolbar.setTitle(st1);
            t1.setText(st2);




    }

}
