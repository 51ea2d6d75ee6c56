/*
 * Shows a toolbar screen whose up arrow acts as back, and whose floating button opens scrl_rslt.
 */
package com.galnelia.persiancalendar.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.galnelia.persiancalendar.R;

public class main_fall extends AppCompatActivity {

    /**
     * Up behaves like back, which finishes this activity; returning true marks the event handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bar_main_fall);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

         // The action bar is the toolbar installed just above. Any failure while enabling the up
         // arrow is only logged.
         try {
             getSupportActionBar().setDisplayHomeAsUpEnabled(true);
         } catch (Exception e) {
             Log.e("", "onCreate: ", e);
         }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new scrl_rslt is started on each tap, and this screen stays on the back stack.
                Intent i =  new Intent(main_fall.this, scrl_rslt.class);
                startActivity(i);

            }
        });
    }

}
