/*
 * An about screen that uses its toolbar as the action bar and wires the round button to open the
 * team channel link in an external viewer. It fills a text view with a fixed Persian message. It
 * then titles the toolbar and turns on the up arrow, whose tap goes back through
 * onSupportNavigateUp.
 */
package com.galnelia.persiancalendar.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.galnelia.persiancalendar.R;

public class AboutFragment extends AppCompatActivity {
    // Goes back and reports the event as handled
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is blanked right after it becomes the action bar; the real title is applied
        // near the end of onCreate.
        toolbar.setTitle("");

        ((Button) findViewById(R.id.bbm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://team-channel.example/join"));
                // If no installed app can handle the view intent, startActivity throws
                // ActivityNotFoundException, which is not caught here.
                startActivity(browserIntent);
            }
        });
        AppCompatTextView versionView = (AppCompatTextView) findViewById(R.id.version2);
        // LinkMovementMethod makes any link spans in the text respond to taps and lets the view
        // scroll its content.
        versionView.setMovementMethod(LinkMovementMethod.getInstance());
        versionView.setText( "بسم الله الرحمن الرحیم\n" +
                "\n" +
                "گروه نرم افزاری Nova با مدیریت مهندس آرش نمونه از سال ۱۳۹۳ فعالیت خود را آغاز کرد.\n" +
                "\n" +
                "طی این مدت با فعالیت مداوم و تلاش زیاد نرم افزار های متعددی را منتشر کردند\n" +
                "\n" +
                "اعضای این تیم قدرتمند نرم افزاری ۹ نفره زیر یک پرچم و بطور منسجم همچنان مشغول فعالیت در زمینه های مختلف نرم افزاری میباشند\n" +
                "شما نیز می\u200cتوانید با عضویت در کانال ما از طرفداران ما باشید و ما را حمایت کنید.\n" +
                "\n" +
                "تیم طراحی اپلیکیشن باد برین :\n" +
                "\n" +
                "آرش نمونه\n" +
                "م. مثال\n" +
                "کاوه آزمون \n" +
                "\n" +
                " کانال تیم:\n" +
                " دکمه گرد را لمس کنید\n" +
                "باتشکر");

        // Setting the title after setSupportActionBar replaces the blank title set earlier.
        toolbar.setTitle("درباره ما");
        // getSupportActionBar() and setDisplayHomeAsUpEnabled(true) may throw here; any exception
        // is logged and the screen still opens with its title set.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            Log.e("", "onCreate: ", e);
        }
    }


}
