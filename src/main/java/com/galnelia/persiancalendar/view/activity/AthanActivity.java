/*
 * Full-screen activity shown at a prayer time: it reads a prayer name from the launching intent,
 * shows that prayer's label over a background image, and plays the configured athan sound on the
 * alarm stream. AthanHelper must be fetched, bound to this activity and prepared before its city
 * name, sound URI and volume are read. The screen closes on a tap of the image, on back, or after
 * 45 seconds. Those exits go through stopAthan, while onCompletion releases the player when
 * playback ends on its own.
 */
package com.galnelia.persiancalendar.view.activity;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.util.AthanHelper;
import com.galnelia.persiancalendar.model.Prayer;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class AthanActivity extends AppCompatActivity implements OnCompletionListener, View.OnClickListener {

    private static final String tag = AthanActivity.class.getName();
    /**
     * Created in playAthan and released in exactly one of these places: the IOException path,
     * stopAthan, or onCompletion.
     */
    private MediaPlayer mediaPlayer;

    private TextView athanName;
    private AppCompatImageView backgroundImage;

    private AthanHelper athanHelper;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null or empty extra leaves the prayer label and image at their layout defaults.
        String prayerName = getIntent().getStringExtra("prayer_name");

        // The helper is set up and prepared before the layout is inflated, because the city name
        // and athan URI are read from it further down.
        this.athanHelper = AthanHelper.getInstance(this.getApplicationContext());
        this.athanHelper.setupActivity(this);
        this.athanHelper.prepare();


        setContentView(R.layout.activity_athan);
        // SYSTEM_UI_FLAG_HIDE_NAVIGATION exists only from API 14, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
        // These flags wake the device and show the activity over the lock screen, so the athan is
        // visible without unlocking.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        this.athanName = (TextView) findViewById(R.id.athan_name);
        TextView place = (TextView) findViewById(R.id.place);
        this.backgroundImage = (AppCompatImageView) findViewById(R.id.background_image);
        this.backgroundImage.setOnClickListener(this);
        this.showPrayer(prayerName);
        place.setText(getString(R.string.in_city_time) + " " + this.athanHelper.getCityName(true));
        this.playAthan();

        // Automatically close the view after 45 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, TimeUnit.SECONDS.toMillis(45));
    }


    // This method will display the current prayer name on the athan view
    private void showPrayer(String prayerName) {
        if (!TextUtils.isEmpty(prayerName)) {
            // valueOf throws IllegalArgumentException for a name that is not a Prayer constant, so
            // the extra must match a constant name exactly.
            Prayer prayer = Prayer.valueOf(prayerName);

            // Each of the five handled prayers sets its own string and the same drawable; any
            // other Prayer constant changes nothing.
            switch (prayer) {
                case FAJR:
                    this.athanName.setText(this.getString(R.string.azan1));
                    this.backgroundImage.setImageResource(R.drawable.azaan);
                    break;
                case DHUHR:
                    this.athanName.setText(this.getString(R.string.azan2));
                    this.backgroundImage.setImageResource(R.drawable.azaan);
                    break;
                case ASR:
                    this.athanName.setText(this.getString(R.string.azan3));
                    this.backgroundImage.setImageResource(R.drawable.azaan);
                    break;
                case MAGHRIB:
                    this.athanName.setText(this.getString(R.string.azan4));
                    this.backgroundImage.setImageResource(R.drawable.azaan);
                    break;
                case ISHA:
                    this.athanName.setText(this.getString(R.string.azan5));
                    this.backgroundImage.setImageResource(R.drawable.azaan);
                    break;
            }
        }
    }


    /**
     * Starts the athan and set the volume
     */
    private void playAthan() {
        try {

            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setOnCompletionListener(this);
            // The athan plays on the alarm stream, whose volume is set below.
            this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            // Only IOException is caught; a failure here releases mediaPlayer unstarted.
            this.mediaPlayer.setDataSource(this, this.athanHelper.getAthanUri());

            this.mediaPlayer.prepare();
            this.mediaPlayer.start();

            // The alarm stream volume is set only after playback starts, and it is set for the
            // whole stream, not just this player.
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, this.athanHelper.getAthanVolume(), 0);
        } catch (IOException e) {
            Log.e(tag, String.valueOf(e.getMessage()));
            this.mediaPlayer.release();
        }
    }


    /**
     * Stops when already played or when activity is closed
     */
    private void stopAthan() {
        try {
            // If onCompletion has already released the player, isPlaying throws
            // IllegalStateException, which the catch below absorbs.
            if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
                this.mediaPlayer.release();
            }
        } catch (IllegalStateException err) { /* ignore */ }

    }

    @Override
    public void onBackPressed() {
        this.stopAthan();
        finish();
    }

    @Override
    public void onClick(View view) {
        this.stopAthan();
        finish();
    }


    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The argument is the same player held in the field, since this activity is its only
        // completion listener.
        mediaPlayer.release();
    }

    @Override
    protected void onDestroy() {
        // Also stops an athan still playing when the 45-second timer closes the view.
        this.stopAthan();
        super.onDestroy();
    }
}
