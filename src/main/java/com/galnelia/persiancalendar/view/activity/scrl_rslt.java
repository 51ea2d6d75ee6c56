/*
 * Shows one random row of the estekh table, from a database copied out of the app's assets on
 * first use. Six columns each go to their own TextView behind a label, and three more columns are
 * joined into a seventh view. Every label is drawn bold in dark red through spans. The floating
 * button opens main_fall.
 */
package com.galnelia.persiancalendar.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.view.database.DatabaseCopier;
import com.galnelia.persiancalendar.view.database.DatabaseQuery;

import java.io.IOException;
import java.util.Random;

public class scrl_rslt extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrl_rslt);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The view ids and variable names run in different orders, so follow the setText calls to
        // see which column fills which view.
        TextView result_value = (TextView) findViewById(R.id.txt_rs6);
        TextView result = (TextView) findViewById(R.id.txt_rs1);
        TextView result1 = (TextView) findViewById(R.id.txt_rs2);
        TextView result2 = (TextView) findViewById(R.id.txt_rs3);
        TextView result3 = (TextView) findViewById(R.id.txt_rs4);
        TextView result4 = (TextView) findViewById(R.id.txt_rs5);
        TextView result5 = (TextView) findViewById(R.id.txt_rs7);

        setSupportActionBar(toolbar);
        try {
            // The asset copy runs only when the database file is missing. An IOException is only
            // printed, and the query below still runs.
            if (!DatabaseCopier.fileExists(this,DatabaseCopier.getFilesDir(this),"estekhareh.db")){
            DatabaseCopier.copyFile(this,DatabaseCopier.getAssetsFolder(), "estekhareh.db", DatabaseCopier.getFilesDir(this), "estekhareh.db");
        }
        } catch (IOException e) {
            e.printStackTrace();
        }
        DatabaseQuery db = new DatabaseQuery(DatabaseCopier.getFilesDir(this),"estekhareh.db",false);
        DatabaseQuery.QueryCursor cursor = db.query("SELECT * FROM estekh");
        int min = 0;
        int max = cursor.getCount();

        Random r = new Random();
        // Picks an index in [min, max), that is 0 to count - 1. For 5 rows, nextInt(5) gives 0 to
        // 4. nextInt throws for a bound of 0, so the table must hold at least one row. A
        // configuration change reruns onCreate and draws a new row.
        int i1 = r.nextInt(max - min) + min;
        cursor.moveToPosition(i1);



        SpannableStringBuilder str = new SpannableStringBuilder("نتیجه استخاره:"+ cursor.getString("name"));
        // Color.rgb(151, 5, 5) is the dark red used for every label on this screen.
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.rgb(151, 5, 5));
        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
        // Each end index equals the label's length minus one, so the colored bold run stops just
        // before the colon. This label has 14 characters and ends at 13. Editing any label's text
        // means changing both of its end indices.
        str.setSpan(fcs, 0, +13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(bss, 0, +13, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        result.setText(str);

        SpannableStringBuilder str1 = new SpannableStringBuilder("نتیجه کلی:"+ cursor.getString("general"));
        ForegroundColorSpan fcs1 = new ForegroundColorSpan(Color.rgb(151, 5, 5));
        StyleSpan bss1 = new StyleSpan(android.graphics.Typeface.BOLD);
        str1.setSpan(fcs1, 0, +9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str1.setSpan(bss1, 0, +9, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        result1.setText(str1);


        SpannableStringBuilder str2 = new SpannableStringBuilder("نتیجه ازدواج:"+ cursor.getString("marriage"));
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.rgb(151, 5, 5));
        StyleSpan bss2 = new StyleSpan(android.graphics.Typeface.BOLD);
        str2.setSpan(fcs2, 0, +12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str2.setSpan(bss2, 0, +12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        result2.setText(str2);

        SpannableStringBuilder str3 = new SpannableStringBuilder("نتیجه معامله:"+ cursor.getString("trade"));
        ForegroundColorSpan fcs3 = new ForegroundColorSpan(Color.rgb(151, 5, 5));
        StyleSpan bss3 = new StyleSpan(android.graphics.Typeface.BOLD);
        str3.setSpan(fcs3, 0, +12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str3.setSpan(bss3, 0, +12, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        result3.setText(str3);

        SpannableStringBuilder str4 = new SpannableStringBuilder("آیه:"+ cursor.getString("ara"));
        ForegroundColorSpan fcs4 = new ForegroundColorSpan(Color.rgb(151, 5, 5));
        StyleSpan bss4 = new StyleSpan(android.graphics.Typeface.BOLD);
        str4.setSpan(fcs4, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str4.setSpan(bss4, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        result4.setText(str4);
        SpannableStringBuilder str_value = new SpannableStringBuilder("معنی آیه:"+ cursor.getString("per"));
        ForegroundColorSpan fcs_value = new ForegroundColorSpan(Color.rgb(151, 5, 5));
        StyleSpan bss_value = new StyleSpan(android.graphics.Typeface.BOLD);
        str_value.setSpan(fcs_value, 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str_value.setSpan(bss_value, 0, 8, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        result_value.setText(str_value);

        // The three label builders for the joined line below each hold only the label, so the
        // plain column values that follow them take no style.
        SpannableStringBuilder str52 = new SpannableStringBuilder("سوره:");
        ForegroundColorSpan fcs52 = new ForegroundColorSpan(Color.rgb(151, 5, 5));
        StyleSpan bss52 = new StyleSpan(android.graphics.Typeface.BOLD);
        str52.setSpan(fcs52, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str52.setSpan(bss52, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableStringBuilder str5 = new SpannableStringBuilder("آیه:");
        ForegroundColorSpan fcs5 = new ForegroundColorSpan(Color.rgb(151, 5, 5));
        StyleSpan bss5 = new StyleSpan(android.graphics.Typeface.BOLD);
        str5.setSpan(fcs5, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str5.setSpan(bss5, 0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        SpannableStringBuilder str53 = new SpannableStringBuilder("صفحه:");
        ForegroundColorSpan fcs53 = new ForegroundColorSpan(Color.rgb(151, 5, 5));
        StyleSpan bss53 = new StyleSpan(android.graphics.Typeface.BOLD);
        str53.setSpan(fcs53, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        str53.setSpan(bss53, 0, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // TextUtils.concat keeps the builders' spans while it joins them with the plain values and
        // "*" separators. The result reads label value * label value * label value in one view.
        result5.setText(TextUtils.concat(str52, cursor.getString("sore"), "*", str5, cursor.getString("ayeh"), "*", str53, cursor.getString("page")));

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Neither screen finishes itself when its button starts the other, so each round
               // trip adds two activities to the back stack, and back returns through them.
               Intent i = new Intent(scrl_rslt.this, main_fall.class);
                startActivity(i);

            }
        });

    }

}
