/*
 * Shows a text read from a bundled SQLite database as a list, and lets the user download an MP3 to
 * external storage and then play, pause and restart it. Below API 23, setup runs in onCreate. On
 * newer systems it runs only after the storage permission request returns to
 * onRequestPermissionsResult, which repeats the same steps. The play button starts out as a
 * download button. AudioDownloadTask writes the file, and on success onDownloadComplete prepares
 * the shared mediaPlayer and binds play, pause and reset to it. The three button fields are looked
 * up during setup, before the download listener that leads to the task is installed.
 */
package com.galnelia.persiancalendar.view.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.galnelia.persiancalendar.R;
import com.galnelia.persiancalendar.TextsAdapter;
import com.galnelia.persiancalendar.view.database.DatabaseCopier;
import com.galnelia.persiancalendar.view.database.DatabaseQuery;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ac_zirat extends AppCompatActivity {
    /**
     * Root of external storage, read once when the activity is built. Every path to the audio file
     * shown here is this directory plus /ashura.mp3: the existence check, the delete calls and
     * prepareAudio.
     */
    String externalStorageDir  = Environment.getExternalStorageDirectory().toString();
    /**
     * Null until prepareAudio succeeds. playAudio, pauseAudio and resetAudio dereference it, so
     * they are bound to buttons only after a successful prepare. It is released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    private Boolean audioDownloaded = false;
    /**
     * Set by createProgressDialog. AudioDownloadTask keeps its own dialog in a field of the same
     * name, which hides this one inside the task.
     */
    private ProgressDialog progressDialog;
    Button playButton;
    Button resetButton;
    Button pauseButton;

    /**
     * A null getActiveNetworkInfo means no active network, and it counts as unavailable, just like
     * a network that is neither connected nor connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Builds and shows a horizontal progress dialog with a 0 to 100 range for id 0; any other id
     * yields null. It is reached through onCreateDialog, the managed-dialog hook.
     */
    protected ProgressDialog createProgressDialog(int id) {
        switch (id) {
            case 0:
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Downloading file. Please wait...");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Back and outside taps cannot close it, so the negative button is its only exit.
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "لغو", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new AudioDownloadTask().cancel(true);
                    }
                });
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }
    /** A file that cannot be played, such as a partial download, is deleted and false returned. */
    public boolean prepareAudio(){
         // MediaPlayer.create returns a player that is already prepared, so start can follow
         // directly. It returns null when the file cannot be opened or decoded.
         mediaPlayer = MediaPlayer.create(this, Uri.parse(Environment.getExternalStorageDirectory().getPath()+ "/ashura.mp3"));
         if (mediaPlayer == null) new File(externalStorageDir + "/ashura.mp3").delete();
         return mediaPlayer != null;
    }
    public void playAudio(){
        mediaPlayer.start();
    }
    public void pauseAudio(){
        mediaPlayer.pause();
    }

    /**
     * Pause, seek to 0, then start, so reset always leaves playback running from the beginning,
     * whether it was playing or paused before.
     */
    public void resetAudio(){
        mediaPlayer.pause();
        mediaPlayer.seekTo(0);
        mediaPlayer.start();

    }


    /**
     * The framework calls this for showDialog(id), so only id 0 produces a dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        return createProgressDialog(id);
    }

    /**
     * Downloads the URL given to execute into the audio file off the main thread. onPreExecute and
     * onPostExecute run on the main thread around doInBackground. The result string is null on
     * success and the exception text on failure.
     */
    class AudioDownloadTask extends AsyncTask<String, String, String> {

        /**
         * Shown while this task runs; separate from the activity's field of the same name.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            System.out.println("در حال دریافت");
            progressDialog = new ProgressDialog(ac_zirat.this);
            progressDialog.setMessage("در حال دریافت از سرور  شکیبا باشید ...");
            progressDialog.setIndeterminate(false);
            // Back and outside taps are blocked, so the negative button below is the only way to
            // stop the download from this dialog.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "لغو", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // cancel(true) marks the task cancelled and interrupts its thread, and the
                    // read loop then throws. A cancelled task gets onCancelled instead of
                    // onPostExecute, so onDownloadComplete never runs for it and the dialog must
                    // be dismissed right here.
                    AudioDownloadTask.this.cancel(true);
                }
            });
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                 // Same directory as the activity's field, recomputed as a local on the worker
                 // thread.
                 String externalStorageDir  = Environment.getExternalStorageDirectory().toString();
                System.out.println("شروع دانلود عاشورا ");
                URL url = new URL(f_url[0]);

                URLConnection connection = url.openConnection();
                connection.connect();
                int lengthOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                OutputStream output = new FileOutputStream(externalStorageDir+"/ashura.mp3");

                // read fills up to 1024 bytes and returns how many it got, or -1 at end of stream.
                // Only data[0..count) is written, so a short final chunk, say 300 bytes, writes
                // exactly 300.
                byte data[] = new byte[1024];

                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // A cancelled download stops here; the catch below deletes its partial file.
                    if (isCancelled()) throw new IOException("Cancelled");

                    total += count;

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();


            } catch (Exception e) {
                // Any failure, including the cancellation thrown above, lands here. The partial
                // file is deleted so the existence check during setup cannot take it for a
                // finished download, and the non-null message marks failure.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                new File(externalStorageDir + "/ashura.mp3").delete();
                return e.toString();
            }

            // Null tells onDownloadComplete that the download succeeded.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, which lets onDownloadComplete change views.
            onDownloadComplete(result);
        }

        /**
         * Called with null after a successful download. Only when prepareAudio also succeeds does
         * it turn the download button into play, show pause and reset, and bind all three to the
         * new player.
         */
        protected void onDownloadComplete(String error) {
            System.out.println("دریافت شد عاشورا");
            // After a failed download, or a file that cannot be played, the button still downloads.
            if (error != null || !prepareAudio()) {
                progressDialog.dismiss();
                return;
            }
            // Replaces the cloud icon set during setup; the listener below replaces the download
            // listener on the same button.
            playButton.setBackground(getResources().getDrawable(R.drawable.ic_shortcut_play_arrow));
            resetButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio();
                }
            });

            pauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pauseAudio();
                }
            });
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetAudio();
                }
            });
            // Dismissed only after the buttons are rebound.
            progressDialog.dismiss();
        }
    } //AudioDownloadTask




    /**
     * Pauses any playback, opens MainActivity and finishes this activity. When no audio was
     * prepared, mediaPlayer is null and isPlaying throws; the catch still opens MainActivity, so
     * both paths end the same way.
     */
    @Override
    public void onBackPressed() {
        try {
            if (mediaPlayer.isPlaying()) {
                pauseAudio();
            }
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        catch (Exception e){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        };
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no audio was ever prepared; release frees the player's native resources.
        if (mediaPlayer != null) mediaPlayer.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True from API 23, where storage access is granted at run time. Setup then waits for
        // onRequestPermissionsResult with request code 1. Older systems grant it at install, so
        // setup runs here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1);
        }
        else {
            // The steps from here on match the granted branch of onRequestPermissionsResult, so a
            // change to one must be made in the other too.
            setContentView(R.layout.ziarat_ac);
            List<String> matns = new ArrayList<String>();
            List<String> manis = new ArrayList<String>();
            try {
                // Copies the database out of the assets only when it is not yet in the files
                // directory. An IOException is only printed, and the query below still runs.
                if (!DatabaseCopier.fileExists(this,DatabaseCopier.getFilesDir(this),"ashora.db")){
                    DatabaseCopier.copyFile(this,DatabaseCopier.getAssetsFolder(), "ashora.db", DatabaseCopier.getFilesDir(this), "ashora.db");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            DatabaseQuery db = new DatabaseQuery(DatabaseCopier.getFilesDir(this),"ashora.db",false);
            DatabaseQuery.QueryCursor cursor = db.query("SELECT * FROM ziyaratashora");
            // Every row adds one entry to each list in the same step, so matns.get(i) and
            // manis.get(i) always come from row i.
            for (int i = 0; i <cursor.getCount() ; i++) {
                cursor.moveToPosition(i);
                matns.add(cursor.getString("matn"));
                manis.add(cursor.getString("mani"));
            }
            final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcyl);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            final RecyclerView.Adapter adapter;
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The flag starts as true, matching the checkbox, which is checked just below.
            adapter = new TextsAdapter(this, matns, manis , true);
            recyclerView.setAdapter(adapter);

            final CheckBox chekk = (CheckBox) findViewById(R.id.faa);
            chekk.setChecked(true);
            // Each toggle builds a new adapter from the same two lists, with the flag equal to the
            // new checked state, and swaps it in.
            chekk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {

                    if (isChecked) {
                        TextsAdapter textsAdapter;
                        textsAdapter = new TextsAdapter(ac_zirat.this, matns, manis , true);
                        recyclerView.setAdapter(textsAdapter);
                        textsAdapter.notifyDataSetChanged();

                    }

                    else if (!isChecked) {
                        TextsAdapter textsAdapter;
                        textsAdapter = new TextsAdapter(ac_zirat.this, matns, manis , false);
                        recyclerView.setAdapter(textsAdapter);
                        textsAdapter.notifyDataSetChanged();

                    }
                }
            });

            pauseButton = (Button) this.findViewById(R.id.pausbtn);
            playButton = (Button) this.findViewById(R.id.playbtn);
            resetButton = (Button) this.findViewById(R.id.resetbtn);
            // Existence alone is not enough, because prepareAudio must also decode the file. A
            // file it cannot play is deleted there, and this check falls through to the download
            // branch.
            if (new File(externalStorageDir+"/ashura.mp3").exists() && prepareAudio()){
                audioDownloaded = true;
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio();
                    }
                });

                pauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pauseAudio();
                    }
                });
                resetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetAudio();
                    }
                });

            }
            else
            {
                audioDownloaded = false;
                // No playable file yet: the play button becomes a download button, and pause and
                // reset stay hidden until onDownloadComplete shows them.
                playButton.setBackground(getResources().getDrawable(R.drawable.ic_shortcut_cloud_download));
                resetButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                playButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offline: a modal alert whose OK button only closes it, since
                        // setCancelable(false) blocks back and outside taps.
                        if (!isNetworkAvailable(ac_zirat.this)) {
                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ac_zirat.this);
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton("اوکی", new DialogInterface.OnClickListener() {

                                public void onClick(final DialogInterface dialog, final int which) {

                                }
                            });
                            alertDialog.setMessage("شما به اینترنت دسترسی ندارید بعد از اتصال به اینترنت دوباره تلاش کنید ");
                            alertDialog.show();
                        }

                        else {
                            if (isNetworkAvailable(ac_zirat.this)) {
                                new AudioDownloadTask().execute("http://dl.fdlserver.com/moharram1390/ziarat_ashura_farahmand-www.fdl.ir.mp3");
                            }
                        }
                    }

                });
            }

        }

    }

    /**
     * Returns true without adding any items, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * action_settings is consumed with no action; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the answer to the request that onCreate makes with code 1; other request codes fall
     * through the switch untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {



                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only grantResults[0] decides, the first permission in the request array. The
                    // setup that follows is the same as in onCreate's pre-23 branch.
                    setContentView(R.layout.ziarat_ac);
                    List<String> matns = new ArrayList<String>();
                    List<String> manis = new ArrayList<String>();
                    try {
                        if (!DatabaseCopier.fileExists(this,DatabaseCopier.getFilesDir(this),"ashora.db")){
                            DatabaseCopier.copyFile(this,DatabaseCopier.getAssetsFolder(), "ashora.db", DatabaseCopier.getFilesDir(this), "ashora.db");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    DatabaseQuery db = new DatabaseQuery(DatabaseCopier.getFilesDir(this),"ashora.db",false);
                    DatabaseQuery.QueryCursor cursor = db.query("SELECT * FROM ziyaratashora");
                    for (int i = 0; i <cursor.getCount() ; i++) {
                        cursor.moveToPosition(i);
                        matns.add(cursor.getString("matn"));
                        manis.add(cursor.getString("mani"));
                    }
                    final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcyl);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                    final RecyclerView.Adapter adapter;
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    adapter = new TextsAdapter(this, matns, manis , true);
                    recyclerView.setAdapter(adapter);

                    final CheckBox chekk = (CheckBox) findViewById(R.id.faa);
                    chekk.setChecked(true);
                    chekk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {

                            if (isChecked) {
                                TextsAdapter textsAdapter;
                                textsAdapter = new TextsAdapter(ac_zirat.this, matns, manis , true);
                                recyclerView.setAdapter(textsAdapter);
                                textsAdapter.notifyDataSetChanged();

                            }

                            else if (!isChecked) {
                                TextsAdapter textsAdapter;
                                textsAdapter = new TextsAdapter(ac_zirat.this, matns, manis , false);
                                recyclerView.setAdapter(textsAdapter);
                                textsAdapter.notifyDataSetChanged();

                            }
                        }
                    });

                    pauseButton = (Button) this.findViewById(R.id.pausbtn);
                    playButton = (Button) this.findViewById(R.id.playbtn);
                    resetButton = (Button) this.findViewById(R.id.resetbtn);
                    // Same rule as in onCreate: the file must exist and also prepare, or it is
                    // deleted and the download button is offered.
                    if (new File(externalStorageDir+"/ashura.mp3").exists() && prepareAudio()){
                        audioDownloaded = true;
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                playAudio();
                            }
                        });
            
                        pauseButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pauseAudio();
                            }
                        });
                        resetButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                resetAudio();
                            }
                        });
                        
                    }
                    else
                    {
                        audioDownloaded = false;
                        playButton.setBackground(getResources().getDrawable(R.drawable.ic_shortcut_cloud_download));
                        resetButton.setVisibility(View.GONE);
                        pauseButton.setVisibility(View.GONE);
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isNetworkAvailable(ac_zirat.this)) {
                                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(ac_zirat.this);
                                    alertDialog.setCancelable(false);
                                    alertDialog.setPositiveButton("اوکی", new DialogInterface.OnClickListener() {

                                        public void onClick(final DialogInterface dialog, final int which) {

                                        }
                                    });
                                    alertDialog.setMessage("شما به اینترنت دسترسی ندارید بعد از اتصال به اینترنت دوباره تلاش کنید ");
                                    alertDialog.show();
                                }

                                else {
                                    if (isNetworkAvailable(ac_zirat.this)) {
                                        new AudioDownloadTask().execute("http://dl.fdlserver.com/moharram1390/ziarat_ashura_farahmand-www.fdl.ir.mp3");
                                    }
                                }
                            }
                        
                        });
                    }
                }

                else {
                    // The permission was refused or the request was dismissed with empty results,
                    // so MainActivity is opened instead of this screen's content.
                    Intent i = new Intent(this,MainActivity.class);
                    startActivity(i);
                }
                return;
            }


        }
    }



}
